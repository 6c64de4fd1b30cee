// A canvas page: shapes, text and an image drawn through $graphics, pixels read and put back,
// then exported.
$operator.create('b', 'body', {});
$operator.create('page', 'div', {parent: 'b'});
$operator.create('img', 'image', {parent: 'page'});
$operator.write('img', {style: 'width: 32px; height: 32px', src: 'dot.png'}, 'image');
$operator.create('cv', 'canvas', {parent: 'page'});
$operator.write('cv', {style: 'width: 200px; height: 120px; margin: 10px'}, 'canvas');
$operator.create('g', '$graphics', {parent: 'cv'});
function g(method, args) {
    return $operator.execute('g', method, args, null, '$graphics');
}
g('init', {width: 200, height: 120});
g('flush', {actionlist: [
    ['fillStyle', '#eeeeee'], ['fillRect', 0, 0, 200, 120],
    ['fillStyle', '#ff0000'], ['fillRect', 10, 10, 50, 40],
    ['strokeStyle', '#0000ff'], ['lineWidth', 4], ['beginPath'],
    ['arc', 100, 30, 20, 0, 2 * Math.PI], ['stroke'],
    ['fillStyle', '#00aa00'], ['beginPath'], ['moveTo', 140, 50], ['lineTo', 190, 50],
    ['lineTo', 165, 10], ['closePath'], ['fill'],
    ['fillStyle', '#000000'], ['font', '20px sans-serif'], ['fillText', 'Canvas', 10, 90]
]});
// Commands can also come packed, as ActionListCodec.decodeActionList reads them: the tree's type
// characters, then its doubles, booleans, strings and ints.
function pack(actions) {
    var types = '', doubles = [], booleans = [], strings = [];
    actions.forEach(function (action) {
        types += '[';
        action.forEach(function (v) {
            if (typeof v === 'string') { types += 'S'; strings.push(v); }
            else if (typeof v === 'boolean') { types += 'B'; booleans.push(v); }
            else { types += 'D'; doubles.push(v); }
        });
        types += ']';
    });
    var codes = new Int32Array(types.length);
    for (var i = 0; i < types.length; i++) {
        codes[i] = types.charCodeAt(i);
    }
    return [codes, new Float64Array(doubles), booleans, strings, new Int32Array(0)];
}
g('flush', {actionlist: pack([['fillStyle', '#0000ff'], ['fillRect', 130, 106, 20, 8]])});
console.log('measureText ' + JSON.stringify(g('measureText', {text: 'Canvas', font: '20px sans-serif'})));
var data = g('getImageData', {x: 20, y: 20, width: 1, height: 1});
console.log('pixel at 20,20: ' + Array.prototype.join.call(new Uint8Array(data), ','));
// a 10x10 piece of the red rectangle put again at 70,100
var piece = g('getImageData', {x: 10, y: 10, width: 10, height: 10});
g('putImageData', {data: new Uint8Array(piece), width: 10, height: 10, x: 0, y: 0,
    dirtyX: 70, dirtyY: 100, dirtyWidth: 10, dirtyHeight: 10});
console.log('toDataURL ' + $operator.execute('cv', 'toDataURL', {mimeType: 'image/png'}, null, 'canvas').substring(0, 40));
$operator.execute('cv', 'toBlob', {mimeType: 'image/jpeg', quality: 0.8, onSuccess: function (buffer, type) {
    console.log('toBlob ' + type + ' ' + buffer.byteLength + ' bytes');
}}, null, 'canvas');
// A draw call with a bad argument: fillRect takes numbers.
try {
    g('flush', {actionlist: [['fillRect', 'ten', 0, 10, 10]]});
} catch (e) {
    console.log('bad fillRect: ' + e.message);
}
// The image is drawn once it has loaded.
var img = {
    load: function (e) {
        g('flush', {actionlist: [['drawImage', 'img', 150, 70, 40, 40]]});
        console.log('image drawn; toDataURL ' +
            $operator.execute('cv', 'toDataURL', {}, null, 'canvas').substring(0, 40));
    }
};
$operator.update('img', 'load', true, 'image');
// With auto-flush the canvas calls its script object's flush about every 16 ms: three frames
// draw three dots, then it is turned off.
var frames = 0;
var cv = {
    flush: function () {
        frames++;
        g('flush', {actionlist: [['fillStyle', '#aa00aa'], ['fillRect', 80 + frames * 12, 95, 8, 8]]});
        console.log('auto-flush frame ' + frames);
        if (frames == 3) {
            $operator.write('cv', {'auto-flush': false}, 'canvas');
        }
    }
};
$operator.write('cv', {'auto-flush': true}, 'canvas');
console.log('page drawn');
