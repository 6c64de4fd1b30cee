// An SVG page: an image element showing an SVG document, drawn at its size and at twice it.
$operator.create('b', 'body', {});
$operator.create('page', 'div', {parent: 'b'});
$operator.write('page', {style: 'flex-direction: row; margin: 10px'}, 'div');
$operator.create('small', 'image', {parent: 'page'});
$operator.write('small', {style: 'width: 120px; height: 80px; margin: 5px', src: 'star.svg'}, 'image');
$operator.create('big', 'image', {parent: 'page'});
$operator.write('big', {style: 'width: 160px; height: 160px; margin: 5px', src: 'star.svg'}, 'image');
var small = {
    load: function (e) { console.log('svg loaded'); },
    error: function (e) { console.log('svg error ' + JSON.stringify(e)); }
};
$operator.update('small', 'load', true, 'image');
$operator.update('small', 'error', true, 'image');
