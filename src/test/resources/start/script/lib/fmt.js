exports.number = function (n) {
    return '<' + n + '>';
};
