// A list-view of 50 cells with a header and a footer. The list asks its script object for a new
// cell by the cell type's name (list.cell) and has it show an item by the cell's id (list[id]).
$operator.create('b', 'body', {});
$operator.create('list', 'list-view', {parent: 'b'});
$operator.write('list', {style: 'height: 400px; background-color: #eeeeee'}, 'list-view');
$operator.create('head', 'list-header', {parent: 'list'});
$operator.write('head', {style: 'height: 40px; background-color: #333333'}, 'list-header');
$operator.create('headText', 'text', {parent: 'head'});
$operator.write('headText', {style: 'color: #ffffff', content: 'Header'}, 'text');
$operator.create('foot', 'list-footer', {parent: 'list'});
$operator.write('foot', {style: 'height: 40px; background-color: #333333'}, 'list-footer');
$operator.create('footText', 'text', {parent: 'foot'});
$operator.write('footText', {style: 'color: #ffffff', content: 'Footer'}, 'text');
var made = 0;
var list = {
    cell: function (item, status) {
        var id = 'cell' + made++;
        $operator.create(id, 'cell', {});
        $operator.write(id, {style: 'height: 50px'}, 'cell');
        $operator.create(id + 'text', 'text', {parent: id});
        list[id] = function (type, item, index) {
            $operator.write(id, {style: 'background-color: ' + (index % 2 ? '#3366cc' : '#cc6633')}, 'cell');
            $operator.write(id + 'text', {style: 'color: #ffffff', text: item.title}, 'text');
        };
        return id;
    },
    scrolltolower: function (e) { console.log('scrolltolower'); },
    scrolltoupper: function (e) { console.log('scrolltoupper'); },
    itemclick: function (e) { console.log('itemclick ' + JSON.stringify(e)); }
};
$operator.update('list', 'scrolltolower', true, 'list-view');
$operator.update('list', 'scrolltoupper', true, 'list-view');
$operator.update('list', 'itemclick', true, 'list-view');
var items = [];
for (var i = 0; i < 50; i++) {
    items.push({title: 'Item ' + i});
}
$operator.execute('list', 'load', {data: items}, null, 'list-view');
console.log('list page built, cells made: ' + made);
