// A script page: a row and a column of coloured boxes and a text, built with $operator.
$operator.create('css', 'style', {textContent:
    '.row { flex-direction: row; margin: 10px; height: 60px; background-color: #eeeeee; }' +
    '.col { flex-direction: column; margin: 10px; width: 80px; }' +
    '.box { width: 50px; height: 40px; margin: 5px; }'});
$operator.create('b', 'body', {});
$operator.create('page', 'div', {parent: 'b'});
$operator.create('row', 'div', {parent: 'page'});
$operator.write('row', {'class': 'row'}, 'div');
var colours = ['#ff0000', '#00aa00', '#0000ff'];
for (var i = 0; i < 3; i++) {
    $operator.create('r' + i, 'div', {parent: 'row'});
    $operator.write('r' + i, {'class': 'box', style: 'background-color: ' + colours[i]}, 'div');
}
$operator.create('label', 'text', {parent: 'r0'});
$operator.write('label', {style: 'color: #ffffff', content: 'Box'}, 'text');
$operator.create('col', 'div', {parent: 'page'});
$operator.write('col', {'class': 'col'}, 'div');
for (var j = 0; j < 2; j++) {
    $operator.create('c' + j, 'div', {parent: 'col'});
    $operator.write('c' + j, {'class': 'box', style: 'background-color: ' + (j ? '#ffaa00' : '#aa00ff')}, 'div');
}
$operator.create('t', 'text', {parent: 'page'});
$operator.write('t', {style: 'margin-left: 10px; color: #000000; font-size: 20px', content: 'Tap me'}, 'text');
// A click on the text or on the red box ("Box") calls the click method of the global object
// named by the view's id.
var t = {
    click: function (e) {
        console.log('click on text ' + JSON.stringify(e));
    }
};
var r0 = {
    click: function (e) {
        console.log('click on box ' + JSON.stringify(e));
    }
};
$operator.update('t', 'click', true, 'text');
$operator.update('r0', 'click', true, 'div');
console.log('page built');
