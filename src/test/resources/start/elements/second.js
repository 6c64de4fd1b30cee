// The window the navigator opens, with a navigator back.
$operator.create('b', 'body', {});
$operator.create('page', 'div', {parent: 'b'});
$operator.create('t', 'text', {parent: 'page'});
$operator.write('t', {style: 'margin: 10px', content: 'Second page'}, 'text');
$operator.create('back', 'navigator', {parent: 'page'});
$operator.write('back', {'open-type': 'navigateBack', style: 'height: 40px; margin: 10px; background-color: #ccddff'}, 'navigator');
$operator.create('backText', 'text', {parent: 'back'});
$operator.write('backText', {content: 'Go back'}, 'text');
console.log('second page built');
