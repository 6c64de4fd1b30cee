// A scroll-view with its refresher on: a pull past the threshold fires refresherrefresh; the
// script ends the refresh (refresher-triggered false), which fires refresherrestore. The second
// scroll-view has a header of its own (a refresh element) that reports pulling and its state.
$operator.create('b', 'body', {});
$operator.create('p', 'div', {parent: 'b'});
$operator.create('s', 'scroll-view', {parent: 'p'});
$operator.write('s', {style: 'height: 250px; background-color: #eeeeee', 'refresher-enabled': true,
    'refresher-background': '#ffcc00'}, 'scroll-view');
for (var i = 0; i < 3; i++) {
    $operator.create('r' + i, 'div', {parent: 's'});
    $operator.write('r' + i, {style: 'height: 60px; margin: 5px; background-color: #3366cc'}, 'div');
    $operator.create('t' + i, 'text', {parent: 'r' + i});
    $operator.write('t' + i, {style: 'color: #ffffff', text: 'Entry ' + i}, 'text');
}
var s = {
    refresherrefresh: function (e) { console.log('refresherrefresh'); },
    refresherrestore: function (e) { console.log('refresherrestore'); }
};
$operator.update('s', 'refresherrefresh', true, 'scroll-view');
$operator.update('s', 'refresherrestore', true, 'scroll-view');
$operator.create('s2', 'scroll-view', {parent: 'p'});
$operator.write('s2', {style: 'height: 150px; background-color: #dddddd'}, 'scroll-view');
$operator.create('head', 'refresh', {parent: 's2'});
$operator.write('head', {style: 'height: 50px; background-color: #33aa33'}, 'refresh');
$operator.create('headText', 'text', {parent: 'head'});
$operator.write('headText', {style: 'color: #ffffff', text: 'Own header'}, 'text');
$operator.create('own', 'text', {parent: 's2'});
$operator.write('own', {text: 'Pull me'}, 'text');
var head = {
    pulling: function (e) { console.log('pulling ' + JSON.stringify(e)); },
    statechange: function (e) { console.log('statechange ' + JSON.stringify(e)); }
};
$operator.update('head', 'pulling', true, 'refresh');
$operator.update('head', 'statechange', true, 'refresh');
console.log('refresh page built');
