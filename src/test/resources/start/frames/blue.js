// A page shown in a frame.
$operator.create('b', 'body', {});
$operator.create('t', 'text', {parent: 'b'});
$operator.write('t', {style: 'height: 100px; background-color: #8888ff', content: 'Frame blue'}, 'text');
console.log('frame blue built');
