// A grid-view of 12 cells in 3 columns with a header; cells are made and filled by the grid's
// script object as in a list-view (grid.cell, grid[id]).
$operator.create('b', 'body', {});
$operator.create('grid', 'grid-view', {parent: 'b'});
$operator.write('grid', {style: 'height: 400px; background-color: #eeeeee', 'column-count': 3}, 'grid-view');
$operator.create('head', 'list-header', {parent: 'grid'});
$operator.write('head', {style: 'height: 40px; background-color: #333333'}, 'list-header');
$operator.create('headText', 'text', {parent: 'head'});
$operator.write('headText', {style: 'color: #ffffff', content: 'Grid'}, 'text');
var made = 0;
var grid = {
    cell: function (item, status) {
        var id = 'cell' + made++;
        $operator.create(id, 'cell', {});
        $operator.write(id, {style: 'height: 80px'}, 'cell');
        $operator.create(id + 'text', 'text', {parent: id});
        grid[id] = function (type, item, index) {
            $operator.write(id, {style: 'background-color: ' + (index % 2 ? '#3366cc' : '#cc6633')}, 'cell');
            $operator.write(id + 'text', {style: 'color: #ffffff', text: item.title}, 'text');
        };
        return id;
    },
    itemclick: function (e) { console.log('itemclick ' + JSON.stringify(e)); },
    scrolltolower: function (e) { console.log('scrolltolower'); }
};
$operator.update('grid', 'itemclick', true, 'grid-view');
$operator.update('grid', 'scrolltolower', true, 'grid-view');
var items = [];
for (var i = 0; i < 12; i++) {
    items.push({title: 'Tile ' + i});
}
$operator.execute('grid', 'load', {data: items}, null, 'grid-view');
console.log('grid page built');
