// The container elements: a safe-area, a navigator that opens a window, an animation of a box,
// a gesture and a dialog; their events are printed.
$operator.create('b', 'body', {});
$operator.create('page', 'div', {parent: 'b'});
$operator.create('safe', 'safe-area', {parent: 'page'});
$operator.create('safeText', 'text', {parent: 'safe'});
$operator.write('safeText', {style: 'background-color: #ddffdd', content: 'Below the status bar'}, 'text');
$operator.create('nav', 'navigator', {parent: 'page'});
$operator.write('nav', {url: 'second.js', style: 'height: 40px; margin: 10px; background-color: #ccddff'}, 'navigator');
$operator.create('navText', 'text', {parent: 'nav'});
$operator.write('navText', {content: 'Open second'}, 'text');
$operator.create('box', 'div', {parent: 'page'});
$operator.write('box', {style: 'width: 60px; height: 60px; margin: 10px; background-color: #cc3333'}, 'div');
$operator.create('anim', 'animation', {target: 'box', duration: 300, easing: 'ease-out',
    properties: {opacity: 0.5, transform: {translateX: 100, rotate: 0.5}}});
console.log('gesture created ' + $operator.create('g', 'gesture', {}));
$operator.create('dlg', 'dialog', {parent: 'page'});
$operator.write('dlg', {style: 'width: 200px; height: 80px; margin-top: 180px; margin-left: 60px'}, 'dialog');
$operator.create('dlgText', 'text', {parent: 'dlg'});
$operator.write('dlgText', {content: 'A dialog'}, 'text');
$operator.create('ok', 'button', {parent: 'dlg'});
$operator.write('ok', {style: 'width: 80px; height: 36px', content: 'OK'}, 'button');
$operator.create('open', 'button', {parent: 'page'});
$operator.write('open', {style: 'width: 160px; height: 40px; margin: 10px', content: 'Animate and show'}, 'button');
var anim = {
    complete: function () {
        console.log('animation complete');
        $operator.execute('dlg', 'showModal', {}, null, 'dialog');
    }
};
var dlg = {
    close: function () { console.log('dialog closed, returnValue ' + $operator.read('dlg', 'returnValue', 'dialog')); },
    cancel: function () { console.log('dialog cancelled'); }
};
var ok = {
    click: function () { $operator.execute('dlg', 'close', {js_parameters: 'ok'}, null, 'dialog'); }
};
var open = {
    click: function () { $operator.execute('anim', 'start', {}, null, 'animation'); }
};
$operator.update('anim', 'complete', true, 'animation');
$operator.update('dlg', 'close', true, 'dialog');
$operator.update('open', 'click', true, 'button');
$operator.update('ok', 'click', true, 'button');
$operator.create('device', '$navigator', {});
console.log('$navigator ' + $operator.read('device', 'platform', '$navigator') + ' ' +
    $operator.read('device', 'system', '$navigator'));
console.log('elements built');
