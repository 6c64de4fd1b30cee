// A page shown in a frame.
$operator.create('b', 'body', {});
$operator.create('t', 'text', {parent: 'b'});
$operator.write('t', {style: 'height: 100px; background-color: #ffee88', content: 'Frame one'}, 'text');
console.log('frame one built');
