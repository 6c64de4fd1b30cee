// An ImageBitmap page: $imagebitmap objects made from a canvas, from pixels, from PNG bytes and
// from another ImageBitmap, cropped or resized, and drawn on a second canvas.
$operator.create('b', 'body', {});
$operator.create('page', 'div', {parent: 'b'});
function canvas(id, w, h) {
    $operator.create(id, 'canvas', {parent: 'page'});
    $operator.write(id, {style: 'width: ' + w + 'px; height: ' + h + 'px; margin: 5px'}, 'canvas');
    $operator.create(id + 'g', '$graphics', {parent: id});
    $operator.execute(id + 'g', 'init', {width: w, height: h}, null, '$graphics');
}
function flush(id, actions) {
    $operator.execute(id + 'g', 'flush', {actionlist: actions}, null, '$graphics');
}
canvas('src', 60, 40);
flush('src', [['fillStyle', '#ff0000'], ['fillRect', 0, 0, 30, 40],
    ['fillStyle', '#0000ff'], ['fillRect', 30, 0, 30, 40]]);
canvas('out', 300, 100);
flush('out', [['fillStyle', '#eeeeee'], ['fillRect', 0, 0, 300, 100]]);

var x = 5;
function bitmap(id, options, method, args) {
    $operator.create(id, '$imagebitmap', options);
    args.onSuccess = function (size) {
        console.log(id + ' ' + method + ' ' + size.width + 'x' + size.height);
        flush('out', [['drawImage', id, x, 5]]);
        x += size.width + 5;
    };
    args.onError = function (message) {
        console.log(id + ' ' + method + ' error: ' + message);
    };
    $operator.execute(id, method, args, null, '$imagebitmap');
}
// the whole canvas, halved
bitmap('fromCanvas', {resizeWidth: 30}, 'loadCanvas', {image: 'src'});
// its right half, cropped
bitmap('cropped', {rect: {sx: 15, sy: 0, sw: 15, sh: 20}}, 'loadImageBitmap', {image: 'fromCanvas'});
// pixels: a green 20x20 square, resized to 40 wide
var pixels = new Uint8Array(20 * 20 * 4);
for (var i = 0; i < pixels.length; i += 4) {
    pixels[i + 1] = 200;
    pixels[i + 3] = 255;
}
bitmap('fromPixels', {resizeWidth: 40}, 'loadImageData', {image: pixels, width: 20, height: 20});
// PNG bytes of the source canvas
$operator.execute('src', 'toBlob', {mimeType: 'image/png', onSuccess: function (buffer) {
    bitmap('fromPng', {}, 'loadEncodedImage', {image: buffer});
}}, null, 'canvas');
// no such canvas
bitmap('missing', {}, 'loadCanvas', {image: 'nothing'});
