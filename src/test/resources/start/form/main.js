// A form page: an input, a checkbox in its group, a radio group, a slider and a submit button
// in a form, built with $operator; every change and the form's submit are printed.
$operator.create('b', 'body', {});
$operator.create('f', 'form', {parent: 'b'});
$operator.write('f', {style: 'flex-direction: column; margin: 10px'}, 'form');
$operator.create('name', 'input', {parent: 'f'});
$operator.write('name', {name: 'name', value: 'Ann', style: 'width: 200px; height: 40px; border: 1px solid #888888'}, 'input');
$operator.create('opts', 'checkbox-group', {parent: 'f'});
$operator.write('opts', {name: 'opts', style: 'height: 30px'}, 'checkbox-group');
$operator.create('agree', 'checkbox', {parent: 'opts'});
$operator.write('agree', {value: 'yes', style: 'width: 120px; height: 30px', content: 'Agree'}, 'checkbox');
$operator.create('size', 'radio-group', {parent: 'f'});
$operator.write('size', {name: 'size', style: 'flex-direction: row; height: 30px'}, 'radio-group');
$operator.create('small', 'radio', {parent: 'size'});
$operator.write('small', {value: 's', style: 'width: 90px; height: 30px', content: 'Small'}, 'radio');
$operator.create('large', 'radio', {parent: 'size'});
$operator.write('large', {value: 'l', style: 'width: 90px; height: 30px', content: 'Large'}, 'radio');
$operator.create('level', 'slider', {parent: 'f'});
$operator.write('level', {name: 'level', min: '0', max: '10', value: '3', style: 'width: 200px; height: 31px'}, 'slider');
$operator.create('go', 'button', {parent: 'f'});
$operator.write('go', {content: 'Send', style: 'width: 100px; height: 40px'}, 'button');
$operator.write('go', {type: 'submit'}, 'button');
function printer(what) {
    return {
        change: function (e) { console.log(what + ' change ' + JSON.stringify(e)); },
        input: function (e) { console.log(what + ' input ' + JSON.stringify(e)); },
        submit: function (e) { console.log(what + ' submit ' + JSON.stringify(e)); }
    };
}
var name = printer('input'), opts = printer('checkbox-group'), size = printer('radio-group'),
    level = printer('slider'), f = printer('form');
$operator.update('name', 'input', true, 'input');
$operator.update('opts', 'change', true, 'checkbox-group');
$operator.update('size', 'change', true, 'radio-group');
$operator.update('level', 'change', true, 'slider');
$operator.update('f', 'submit', true, 'form');
console.log('form built');
