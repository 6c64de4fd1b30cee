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
// The basic elements: span, p, h1, h3, a list, a label, a button and an image.
$operator.create('s', 'span', {parent: 'page'});
$operator.write('s', {style: 'color: #0000ff', content: 'A span'}, 'span');
$operator.create('pp', 'p', {parent: 'page'});
$operator.write('pp', {content: 'A paragraph'}, 'p');
$operator.create('h', 'h1', {parent: 'page'});
$operator.write('h', {content: 'Heading 1'}, 'h1');
$operator.create('hh', 'h3', {parent: 'page'});
$operator.write('hh', {style: 'color: #aa0000', content: 'Heading 3'}, 'h3');
$operator.create('u', 'ul', {parent: 'page'});
for (var k = 0; k < 2; k++) {
    $operator.create('li' + k, 'li', {parent: 'u'});
    $operator.create('lt' + k, 'text', {parent: 'li' + k});
    $operator.write('lt' + k, {content: 'Item ' + (k + 1)}, 'text');
}
$operator.create('l', 'label', {parent: 'page'});
$operator.create('lt', 'text', {parent: 'l'});
$operator.write('lt', {content: 'A label'}, 'text');
$operator.create('btn', 'button', {parent: 'page'});
$operator.write('btn', {style: 'width: 120px; height: 40px', content: 'Press'}, 'button');
$operator.create('img', 'image', {parent: 'page'});
$operator.write('img', {style: 'width: 32px; height: 32px; margin: 5px', src: 'dot.png'}, 'image');
// A click on the text or on the red box ("Box") calls the click method of the global object
// named by the view's id.
var t = {
    click: function (e) {
        console.log('click on text ' + JSON.stringify(e));
    }
};
var btn = {
    click: function (e) {
        console.log('click on button ' + JSON.stringify(e));
    }
};
var r0 = {
    click: function (e) {
        console.log('click on box ' + JSON.stringify(e));
    }
};
$operator.update('t', 'click', true, 'text');
$operator.update('r0', 'click', true, 'div');
$operator.update('btn', 'click', true, 'button');
// A callback answered while the page first runs (getPrefs), a module requiring the one beside it,
// a box that grows (flex-grow) and a box whose inline width wins over its class's.
var api = {
    callback: function (id, ret, err, done) {
        console.log('api.callback ' + id + ' ' + JSON.stringify(ret));
    }
};
$bridge.G(36, {key: 'colour', value: 'red'});
$bridge.G(37, {key: 'colour', cbId: '1'});
$operator.create('line', 'div', {parent: 'page'});
$operator.write('line', {style: 'flex-direction: row; height: 20px; margin: 10px'}, 'div');
$operator.create('fixed', 'div', {parent: 'line'});
$operator.write('fixed', {style: 'width: 40px; background-color: #888888'}, 'div');
$operator.create('grow', 'div', {parent: 'line'});
$operator.write('grow', {style: 'flex-grow: 1; background-color: #00aaaa'}, 'div');
$operator.create('wide', 'div', {parent: 'page'});
$operator.write('wide', {'class': 'box', style: 'width: 80px; background-color: #444444'}, 'div');
console.log(require('./lib/stats.js').describe([1, 2, 3]));
console.log('page built');
