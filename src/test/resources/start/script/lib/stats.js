// A module beside fmt.js: its relative require finds lib/fmt.js.
var fmt = require('./fmt.js');
exports.describe = function (list) {
    var sum = 0;
    for (var i = 0; i < list.length; i++) {
        sum += list[i];
    }
    return 'stats: ' + fmt.number(sum) + ' in ' + list.length;
};
