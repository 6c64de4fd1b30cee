// The privacy agreement the app shows at its first start: closing the page (closeWin, 12)
// accepts it, closing the app (closeWidget, 5) refuses it.
$operator.create('b', 'body', {});
$operator.create('page', 'div', {parent: 'b'});
$operator.write('page', {style: 'margin: 20px'}, 'div');
$operator.create('t', 'text', {parent: 'page'});
$operator.write('t', {content: 'This app keeps your settings on the device.'}, 'text');
$operator.create('yes', 'button', {parent: 'page'});
$operator.write('yes', {content: 'Accept', style: 'width: 120px; height: 40px'}, 'button');
$operator.create('no', 'button', {parent: 'page'});
$operator.write('no', {content: 'Refuse', style: 'width: 120px; height: 40px'}, 'button');
var yes = { click: function () { console.log('accept'); $bridge.G(12, {}); } };
var no = { click: function () { console.log('refuse'); $bridge.G(5, {}); } };
$operator.update('yes', 'click', true, 'button');
$operator.update('no', 'click', true, 'button');
