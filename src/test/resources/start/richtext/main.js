// A rich-text page: HTML with a heading, styled text, a list, a numbered list, a justified
// paragraph with a line height and a margin, a link and an image; a tap on the link is printed.
$operator.create('b', 'body', {});
$operator.create('page', 'div', {parent: 'b'});
$operator.create('rt', 'rich-text', {parent: 'page'});
$operator.write('rt', {style: 'margin: 10px; font-size: 16px'}, 'rich-text');
$operator.write('rt', {nodes: '<h3>Rich text</h3><p>Some <b>bold</b>, <i>italic</i> and ' +
    '<span style="color: #cc0000">red</span> text.</p><ul><li>one</li><li>two</li></ul>' +
    '<ol><li>first</li><li>second</li></ol>' +
    '<p style="text-align: justify; line-height: 28px; margin: 12px">A justified paragraph with ' +
    'lines 28px high and 12px of space above and below it, long enough to wrap.</p>' +
    '<p>A link: <a href="https://example.org/page">open the page</a></p>' +
    '<p>An image: <img src="dot.png" width="32" height="32"></p>'}, 'rich-text');
$operator.write('rt', {'user-select': true}, 'rich-text');
$operator.write('rt', {'link-text-color': '#0066cc'}, 'rich-text');
var rt = {
    interact: function (e) {
        console.log('interact ' + JSON.stringify(e));
    }
};
$operator.update('rt', 'interact', true, 'rich-text');
