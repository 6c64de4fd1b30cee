// A page shown in a frame.
$operator.create('b', 'body', {});
$operator.create('t', 'text', {parent: 'b'});
$operator.write('t', {style: 'height: 100px; background-color: #ff8888', content: 'Frame red'}, 'text');
console.log('frame red built');
