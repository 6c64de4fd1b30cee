// A movable-area holding a movable-view that can be dragged anywhere in it; its change events
// and its touch moves (htouchmove: the drag went sideways first) are printed.
$operator.create('b', 'body', {});
$operator.create('area', 'movable-area', {parent: 'b'});
$operator.write('area', {style: 'width: 300px; height: 300px; margin: 10px; background-color: #dddddd'}, 'movable-area');
$operator.create('mv', 'movable-view', {parent: 'area'});
$operator.write('mv', {direction: 'all', x: '20', y: '30',
    style: 'width: 80px; height: 80px; background-color: #3366cc'}, 'movable-view');
$operator.create('label', 'text', {parent: 'mv'});
$operator.write('label', {style: 'color: #ffffff', content: 'Drag me'}, 'text');
var mv = {
    change: function (e) { console.log('change ' + JSON.stringify(e)); },
    htouchmove: function (e) { console.log('htouchmove ' + JSON.stringify(e)); }
};
$operator.update('mv', 'change', true, 'movable-view');
$operator.update('mv', 'htouchmove', true, 'movable-view');
console.log('movable built');
