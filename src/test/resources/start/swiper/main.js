// A circular swiper of three pages with indicator dots; its change events are printed.
$operator.create('b', 'body', {});
$operator.create('sw', 'swiper', {parent: 'b'});
$operator.write('sw', {style: 'height: 200px', 'indicator-dots': true, circular: true, duration: 300,
    'indicator-active-color': '#ffffff'}, 'swiper');
var colours = ['#cc3333', '#33aa33', '#3333cc'];
for (var i = 0; i < 3; i++) {
    $operator.create('page' + i, 'swiper-item', {parent: 'sw'});
    $operator.write('page' + i, {style: 'background-color: ' + colours[i]}, 'swiper-item');
    $operator.create('label' + i, 'text', {parent: 'page' + i});
    $operator.write('label' + i, {style: 'color: #ffffff; font-size: 24px', text: 'Page ' + i}, 'text');
}
var sw = {
    change: function (e) { console.log('change ' + JSON.stringify(e)); }
};
$operator.update('sw', 'change', true, 'swiper');
console.log('swiper page built');
