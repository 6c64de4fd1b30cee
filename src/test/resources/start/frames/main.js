// A frame showing a page, and a frame group of two pages paged by a button; the group's change
// events are printed.
$operator.create('b', 'body', {});
$operator.create('page', 'div', {parent: 'b'});
$operator.create('f', 'frame', {parent: 'page'});
$operator.write('f', {name: 'one', url: 'one.js', avm: true, style: 'height: 120px'}, 'frame');
$operator.create('fg', 'frame-group', {parent: 'page'});
$operator.write('fg', {name: 'group', style: 'height: 120px'}, 'frame-group');
$operator.execute('fg', 'load', {frames: [{name: 'red', url: 'red.js', avm: true}, {name: 'blue', url: 'blue.js', avm: true}]}, null, 'frame-group');
$operator.create('next', 'button', {parent: 'page'});
$operator.write('next', {style: 'width: 120px; height: 40px; margin: 10px', content: 'Next frame'}, 'button');
var fg = {
    change: function (e) { console.log('frame-group change ' + JSON.stringify(e)); }
};
var next = {
    click: function () { $operator.execute('fg', 'setIndex', {index: 1, scroll: true}, null, 'frame-group'); }
};
$operator.update('fg', 'change', true, 'frame-group');
$operator.update('next', 'click', true, 'button');
console.log('frames built');
