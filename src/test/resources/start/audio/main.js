// An audio page: an audio element with its controls and buttons that play, pause and seek it;
// its events are printed. The device's player (the start command's) plays any source for as
// long as `media MS` says, and song.wav is a tenth of a second of silence.
$operator.create('b', 'body', {});
$operator.create('page', 'div', {parent: 'b'});
$operator.write('page', {style: 'flex-direction: column; margin: 10px'}, 'div');
$operator.create('a', 'audio', {parent: 'page'});
$operator.write('a', {src: 'song.wav', controls: true}, 'audio');
var buttons = ['Play', 'Pause', 'Seek'];
for (var i = 0; i < buttons.length; i++) {
    $operator.create(buttons[i], 'button', {parent: 'page'});
    $operator.write(buttons[i], {style: 'width: 100px; height: 40px', content: buttons[i]}, 'button');
    $operator.update(buttons[i], 'click', true, 'button');
}
var Play = {click: function () { $operator.execute('a', 'play', {}, null, 'audio'); }};
var Pause = {click: function () { $operator.execute('a', 'pause', {}, null, 'audio'); }};
// Seeking is writing currentTime, in seconds.
var Seek = {click: function () { $operator.write('a', {currentTime: 3}, 'audio'); }};
function printer(name) {
    return function (e) {
        console.log('audio ' + name + ' ' + JSON.stringify(e) + ', at ' + $operator.read('a', 'currentTime', 'audio') +
            ' of ' + $operator.read('a', 'duration', 'audio'));
    };
}
var a = {play: printer('play'), pause: printer('pause'), ended: printer('ended'), error: printer('error')};
['play', 'pause', 'ended', 'error'].forEach(function (e) { $operator.update('a', e, true, 'audio'); });
console.log('audio page built');
