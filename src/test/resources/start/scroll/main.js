// A vertical scroll-view of 20 rows; its scroll and edge events are printed.
$operator.create('b', 'body', {});
$operator.create('s', 'scroll-view', {parent: 'b', 'scroll-y': true});
$operator.write('s', {style: 'height: 300px; background-color: #eeeeee'}, 'scroll-view');
for (var i = 0; i < 20; i++) {
    $operator.create('r' + i, 'div', {parent: 's'});
    $operator.write('r' + i, {style: 'height: 50px; margin: 5px; background-color: ' + (i % 2 ? '#3366cc' : '#cc6633')}, 'div');
    $operator.create('t' + i, 'text', {parent: 'r' + i});
    $operator.write('t' + i, {style: 'color: #ffffff', content: 'Row ' + i}, 'text');
}
var s = {
    scroll: function (e) { console.log('scroll ' + JSON.stringify(e)); },
    scrolltolower: function (e) { console.log('scrolltolower'); },
    scrolltoupper: function (e) { console.log('scrolltoupper'); }
};
$operator.update('s', 'scroll', true, 'scroll-view');
$operator.update('s', 'scrolltolower', true, 'scroll-view');
$operator.update('s', 'scrolltoupper', true, 'scroll-view');
console.log('scroll page built');
