// A form page: an input, a textarea, two checkboxes in a group, a lone checkbox, a radio group, a
// slider, a select, a picker and a submit and a reset button in a form, built with $operator;
// every change and the form's submit and reset are printed.
$operator.create('b', 'body', {});
$operator.create('f', 'form', {parent: 'b'});
$operator.write('f', {style: 'flex-direction: column; margin: 10px'}, 'form');
$operator.create('name', 'input', {parent: 'f'});
$operator.write('name', {name: 'name', value: 'Ann', style: 'width: 200px; height: 40px; border: 1px solid #888888'}, 'input');
$operator.create('note', 'textarea', {parent: 'f'});
$operator.write('note', {name: 'note', value: 'Notes', style: 'width: 200px; height: 50px; border: 1px solid #888888'}, 'textarea');
// Each box and radio stands in a label with its text; a tap on the label ticks it. A label is
// put in its group once its box is in it, as the group takes in the boxes of a child it is given.
function labelled(id, type, group, attrs, text) {
    $operator.create(id + 'Label', 'label', {});
    $operator.write(id + 'Label', {style: 'flex-direction: row; align-items: center; width: 100px; height: 30px'}, 'label');
    $operator.create(id, type, {parent: id + 'Label'});
    attrs.style = 'width: 20px; height: 20px; margin-right: 5px';
    $operator.write(id, attrs, type);
    $operator.create(id + 'Text', 'text', {parent: id + 'Label'});
    $operator.write(id + 'Text', {content: text}, 'text');
    $operator.write(id + 'Label', {parent: group}, 'label');
}
$operator.create('opts', 'checkbox-group', {parent: 'f'});
$operator.write('opts', {name: 'opts', style: 'flex-direction: row; height: 30px'}, 'checkbox-group');
labelled('agree', 'checkbox', 'opts', {value: 'yes'}, 'Agree');
labelled('news', 'checkbox', 'opts', {value: 'news', checked: true}, 'News');
labelled('keep', 'checkbox', 'f', {value: 'keep'}, 'Keep me');
$operator.create('size', 'radio-group', {parent: 'f'});
$operator.write('size', {name: 'size', style: 'flex-direction: row; height: 30px'}, 'radio-group');
labelled('small', 'radio', 'size', {value: 's', checked: true}, 'Small');
labelled('large', 'radio', 'size', {value: 'l'}, 'Large');
$operator.create('level', 'slider', {parent: 'f'});
$operator.write('level', {name: 'level', min: '0', max: '10', step: '1', value: '3', style: 'width: 200px; height: 31px'}, 'slider');
// A value the slider rejects (not a number): it keeps 3.
$operator.write('level', {value: 'high'}, 'slider');
$operator.create('colour', 'select', {parent: 'f'});
$operator.write('colour', {name: 'colour', items: ['Red', 'Green', 'Blue'], style: 'width: 200px; height: 40px'}, 'select');
$operator.create('pick', 'picker', {parent: 'f'});
$operator.write('pick', {name: 'pick', range: ['One', 'Two', 'Three'], style: 'width: 200px; height: 30px'}, 'picker');
$operator.create('pickText', 'text', {parent: 'pick'});
$operator.write('pickText', {content: 'Pick a number'}, 'text');
$operator.create('buttons', 'div', {parent: 'f'});
$operator.write('buttons', {style: 'flex-direction: row'}, 'div');
$operator.create('go', 'button', {parent: 'buttons'});
$operator.write('go', {content: 'Send', style: 'width: 100px; height: 40px'}, 'button');
$operator.write('go', {type: 'submit'}, 'button');
$operator.create('clear', 'button', {parent: 'buttons'});
$operator.write('clear', {content: 'Clear', style: 'width: 100px; height: 40px'}, 'button');
$operator.write('clear', {type: 'reset'}, 'button');
function printer(what) {
    return {
        change: function (e) { console.log(what + ' change ' + JSON.stringify(e)); },
        input: function (e) { console.log(what + ' input ' + JSON.stringify(e)); },
        submit: function (e) { console.log(what + ' submit ' + JSON.stringify(e)); },
        reset: function (e) { console.log(what + ' reset ' + JSON.stringify(e)); }
    };
}
var name = printer('input'), note = printer('textarea'), opts = printer('checkbox-group'),
    keep = printer('checkbox'), size = printer('radio-group'), level = printer('slider'), colour = printer('select'),
    pick = printer('picker'), f = printer('form');
$operator.update('name', 'input', true, 'input');
$operator.update('note', 'input', true, 'textarea');
$operator.update('opts', 'change', true, 'checkbox-group');
$operator.update('keep', 'change', true, 'checkbox');
$operator.update('size', 'change', true, 'radio-group');
$operator.update('level', 'change', true, 'slider');
$operator.update('pick', 'change', true, 'picker');
$operator.update('f', 'submit', true, 'form');
$operator.update('f', 'reset', true, 'form');
console.log('form built');
