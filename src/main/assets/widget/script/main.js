// A script page: it runs in the script runtime, not in a WebView.
console.log('a0=' + $bridge.A(0));
console.log('g5=' + $bridge.G(5, {x: 1}));
$bridge.G(7, {done: function (r) {
    console.log('callback ' + r.ok);
}});
var m = require('./mod.js');
console.log('twice=' + m.twice(21));
try {
    require('./missing.js');
} catch (e) {
    console.warn(e.message);
}
var t1 = {
    run: function () {
        console.log('timer ran');
    }
};
$operator.create('t1', '$timer', {delay: 50, repeat: false});
$operator.update('t1', 'run', true, '$timer');
$operator.execute('t1', 'start', {}, null, '$timer');
var codec = {};
$operator.create('codec', '$textcodec', {});
var bytes = $operator.execute('codec', 'encodeSync', {text: 'hé'}, null, '$textcodec');
console.log('decoded=' + $operator.execute('codec', 'decodeSync', {data: bytes, encoding: 'utf-8'}, null, '$textcodec'));
var page = {
    ping: function (data) {
        console.log('ping ' + data.n);
    }
};
$operator.create('b', 'body', {});
$operator.create('d', 'div', {parent: 'b'});
$operator.create('t', 'text', {parent: 'd'});
$operator.write('t', {content: 'hello'}, 'text');
null.crash;
