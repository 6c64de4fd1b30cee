// A script page with a remote image and img (from the server the start command runs on 127.0.0.1:8716),
// the camera (a photo once it is ready), $storage and an input whose keyboard height is printed.
$operator.create('b', 'body', {});
$operator.create('page', 'div', {parent: 'b'});
$operator.create('img', 'image', {parent: 'page'});
$operator.write('img', {style: 'width: 80px; height: 60px; margin: 5px', src: 'http://127.0.0.1:8716/pic.png'}, 'image');
var img = {
    load: function (e) { console.log('image load ' + JSON.stringify(e)); },
    error: function (e) { console.log('image error ' + JSON.stringify(e)); }
};
$operator.update('img', 'load', true, 'image');
$operator.update('img', 'error', true, 'image');
// The same picture in an img element.
$operator.create('pic', 'img', {parent: 'page'});
$operator.write('pic', {style: 'width: 40px; height: 30px; margin: 5px', src: 'http://127.0.0.1:8716/pic.png'}, 'img');
var pic = { load: function (e) { console.log('img load ' + JSON.stringify(e)); } };
$operator.update('pic', 'load', true, 'img');
$operator.create('cam', 'camera', {parent: 'page'});
$operator.write('cam', {style: 'width: 200px; height: 150px'}, 'camera');
var cam = {
    initdone: function () {
        console.log('camera ready');
        $operator.execute('cam', 'takePhoto', {quality: 'high'}, function (r) {
            console.log('photo ' + JSON.stringify(r));
        }, 'camera');
    },
    error: function () { console.log('camera error'); }
};
$operator.update('cam', 'initdone', true, 'camera');
$operator.update('cam', 'error', true, 'camera');
$operator.create('store', '$storage', {type: 'local'});
$operator.execute('store', 'setItem', {key: 'user', value: 'ann'}, null, '$storage');
console.log('storage user = ' + $operator.execute('store', 'getItem', {key: 'user'}, null, '$storage'));
$operator.create('inp', 'input', {parent: 'page'});
$operator.write('inp', {value: 'Type here', style: 'width: 200px; height: 40px; border: 1px solid #888888'}, 'input');
var inp = { keyboardheightchange: function (e) { console.log('keyboard ' + JSON.stringify(e)); } };
$operator.update('inp', 'keyboardheightchange', true, 'input');
