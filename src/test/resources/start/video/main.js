// A video page: a video with its controls and buttons that play, pause, seek and show it full
// screen; the video's events are printed. The device's player (the start command's) plays any
// source for as long as `media MS` says, so clip.mp4 is only an MP4 header, opened from the app's
// assets like any widget file.
$operator.create('b', 'body', {});
$operator.create('page', 'div', {parent: 'b'});
$operator.write('page', {style: 'flex-direction: column; margin: 10px'}, 'div');
$operator.create('v', 'video', {parent: 'page'});
$operator.write('v', {style: 'width: 300px; height: 180px', src: 'clip.mp4', poster: 'poster.png', controls: true}, 'video');
var buttons = ['Play', 'Pause', 'Seek', 'Full'];
for (var i = 0; i < buttons.length; i++) {
    $operator.create(buttons[i], 'button', {parent: 'page'});
    $operator.write(buttons[i], {style: 'width: 100px; height: 40px', content: buttons[i]}, 'button');
    $operator.update(buttons[i], 'click', true, 'button');
}
var Play = {click: function () { $operator.execute('v', 'play', {}, null, 'video'); }};
var Pause = {click: function () { $operator.execute('v', 'pause', {}, null, 'video'); }};
var Seek = {click: function () { $operator.execute('v', 'seek', {position: 3000}, null, 'video'); }};
var Full = {click: function () { $operator.execute('v', 'requestFullScreen', {direction: 90}, null, 'video'); }};
function printer(name) {
    return function (e) {
        console.log('video ' + name + ' ' + JSON.stringify(e) + ', state ' + $operator.read('v', 'state', 'video') +
            ', at ' + $operator.read('v', 'currentTime', 'video') + ' of ' + $operator.read('v', 'duration', 'video'));
    };
}
var v = {play: printer('play'), pause: printer('pause'), ended: printer('ended'), error: printer('error')};
['play', 'pause', 'ended', 'error'].forEach(function (e) { $operator.update('v', e, true, 'video'); });
console.log('video page built');
