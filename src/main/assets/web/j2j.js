// The font engine behind FontEditorJS: parses the font it is given (the base), builds a new
// TrueType font from the base and the editor's changes, and simplifies path data.
// opentype.js parses the base and makes the head, hhea, OS/2, hmtx, cmap and name tables; it
// writes CFF outlines only, so the glyf, loca, maxp and post tables are written here and its CFF
// table is dropped.

var baseFont = null;

function parseFnt(b64) {
    try {
        baseFont = opentype.parse(fromBase64(b64));
    } catch (e) {
        Android.log('parseFnt: ' + e);
        baseFont = null;
        return encodeURIComponent(JSON.stringify({type: 0, error: String(e)}));
    }
    // read as a string JSON-quoted without escapes: FontEditorJS URL-decodes it and strips the quotes
    return encodeURIComponent(JSON.stringify({type: 1}));
}

function saveFontChangesAndGenerate(json) {
    try {
        Android.saveFont2(toBase64(buildFont(baseFont, JSON.parse(json))));
    } catch (e) {
        Android.log('saveFontChangesAndGenerate: ' + e);
        throw e;
    }
}

// The polylines between curves are simplified (simplify-js, 1 unit); curves are kept as they are.
function simplifySVGPath(d) {
    var t = tokens(d), i = 0, cmd = '', out = '', run = [], x = 0, y = 0;
    var sizes = {M: 2, L: 2, H: 1, V: 1, Q: 4, T: 2, C: 6, S: 4, A: 7, Z: 0};
    function flush() {  // the polyline's first point is already written
        var s = run.length > 2 ? simplify(run, 1, true) : run;
        for (var k = 1; k < s.length; k++) out += 'L' + s[k].x + ',' + s[k].y;
        run = [{x: x, y: y}];
    }
    while (i < t.length) {
        if (isCommand(t[i])) cmd = t[i++];
        var c = cmd.toUpperCase();
        if (!(c in sizes) || (cmd !== c && c !== 'Z')) return d;  // relative data is handed back as it is
        var a = t.slice(i, i += sizes[c]).map(Number);
        if (c === 'H') a.push(y);
        if (c === 'V') a.unshift(x);
        if (c === 'Z') {
            flush();
            out += cmd;
            if (i < t.length && !isCommand(t[i])) i++;
        } else if (c === 'L' || c === 'H' || c === 'V') {
            run.push({x: x = a[0], y: y = a[1]});
        } else {
            flush();
            out += c + a.join(',');
            x = a[a.length - 2];
            y = a[a.length - 1];
            run = [{x: x, y: y}];
            if (c === 'M') cmd = 'L';
        }
    }
    flush();
    return out;
}

// d: {gsa: [{i} | {i, n, w, b, x0.., p, pg, u: "[65, 97]"}], fntName, postScriptName, author, contact}
function buildFont(base, d) {
    var used = {}, glyphs = [], outlines = [];
    function take(codes) {
        return codes.filter(function (c) { return !used[c] && (used[c] = true); });
    }
    var edits = d.gsa.map(function (e) { return e.u !== undefined ? take(JSON.parse(e.u)) : null; });
    d.gsa.forEach(function (e, k) {
        var src = e.i >= 0 ? base.glyphs.get(e.i) : null, codes = edits[k], contours, g;
        if (codes === null) {  // an unchanged glyph
            contours = contoursOf(src);
            g = glyph(src.name, k ? take(src.unicodes) : [], src.advanceWidth, src.leftSideBearing, contours);
        } else {
            contours = e.p ? svgContours(e.p) : e.x0 !== undefined ? [] :
                e.pg !== undefined ? contoursOf(base.glyphs.get(e.pg)) : contoursOf(src);
            g = glyph(e.n || (src && src.name) || glyphName(codes, k), codes, e.w, e.b, contours);
        }
        glyphs.push(g);
        outlines.push(contours);
    });

    var font = new opentype.Font({familyName: d.fntName, styleName: (base.names.fontSubfamily || {}).en || 'Regular',
        unitsPerEm: base.unitsPerEm, ascender: base.ascender, descender: base.descender, glyphs: glyphs,
        tables: {os2: Object.assign({}, base.tables.os2)}});
    var names = Object.assign({}, base.names);
    delete names.preferredFamily;
    delete names.preferredSubfamily;
    delete names.compatibleFullName;
    names.fontFamily = names.fullName = names.uniqueID = {en: d.fntName};
    names.postScriptName = {en: d.postScriptName};
    if (d.author) names.designer = {en: d.author};
    if (d.contact) names.designerURL = {en: d.contact};
    font.names = names;

    var tables = {};
    font.toTables().tables.forEach(function (t) { tables[t.tableName] = t; });
    delete tables['CFF '];
    tables.head.indexToLocFormat = 1;
    tables.head.checkSumAdjustment = 0;
    tables.head.macStyle = base.tables.head.macStyle;
    tables.hhea.lineGap = base.tables.hhea.lineGap;
    tables['OS/2'].version = 3;
    var raw = {};
    for (var tag in tables) raw[tag] = tables[tag].encode();
    var entries = [], loca = [], size = 0, maxPoints = 0, maxContours = 0;
    outlines.forEach(function (contours) {
        var n = 0;
        contours.forEach(function (c) { n += c.length; });
        maxPoints = Math.max(maxPoints, n);
        maxContours = Math.max(maxContours, contours.length);
        u32(loca, size);
        entries.push(glyfEntry(contours));
        size += entries[entries.length - 1].length;
    });
    u32(loca, size);
    var glyf = new Uint8Array(size);
    size = 0;
    entries.forEach(function (b) { glyf.set(b, size); size += b.length; });
    raw.glyf = glyf;
    raw.loca = loca;
    raw.maxp = [];
    u32(raw.maxp, 0x10000);
    [glyphs.length, maxPoints, maxContours, 0, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0].forEach(function (v) { u16(raw.maxp, v); });
    raw.post = postTable(base.tables.post, glyphs);
    return sfnt(raw);
}

// opentype.js takes a glyph's metrics from its path: here the diagonal of its bounding box
function glyph(name, codes, width, lsb, contours) {
    var path = new opentype.Path(), box = bounds(contours);
    if (box) {
        path.moveTo(box[0], box[1]);
        path.lineTo(box[2], box[3]);
    }
    var g = new opentype.Glyph({name: name, advanceWidth: width, path: path});
    g.unicodes = codes;  // the constructor's unicodes option is lost (opentype.js 1.3.4)
    g.unicode = codes[0];
    g.leftSideBearing = lsb;
    return g;
}

function glyphName(codes, k) {
    return codes.length ? 'uni' + ('000' + codes[0].toString(16).toUpperCase()).slice(-4) : 'glyph' + k;
}

// TrueType contours ([{x, y, on}]) of a parsed glyph (composites come flattened)
function contoursOf(g) {
    var contours = [], c = [];
    if (!g) return contours;
    g.path;
    (g.points || []).forEach(function (p) {
        c.push({x: Math.round(p.x), y: Math.round(p.y), on: p.onCurve});
        if (p.lastPointOfContour) { contours.push(c); c = []; }
    });
    return contours;
}

function isCommand(s) {
    return /^[A-Za-z]$/.test(s);
}

function tokens(d) {
    return d.match(/[A-Za-z]|[-+]?(?:\d+\.?\d*|\.\d+)(?:[eE][-+]?\d+)?/g) || [];
}

// SVG path data in font units (M, L, H, V, Q, C, Z; lower case relative) -> TrueType contours
function svgContours(d) {
    var t = tokens(d), i = 0, cmd = '', x = 0, y = 0, sx = 0, sy = 0, cur = null, contours = [];
    function num() { return parseFloat(t[i++]); }
    function pt(px, py, on) {
        if (!cur) cur = [{x: Math.round(x), y: Math.round(y), on: true}];
        cur.push({x: Math.round(px), y: Math.round(py), on: on});
    }
    function close() {
        if (cur && cur.length > 1 && cur[0].x === cur[cur.length - 1].x && cur[0].y === cur[cur.length - 1].y) cur.pop();
        if (cur && cur.length > 1) contours.push(cur);
        cur = null;
    }
    while (i < t.length) {
        if (isCommand(t[i])) cmd = t[i++];
        var ox = cmd >= 'a' ? x : 0, oy = cmd >= 'a' ? y : 0;
        switch (cmd.toUpperCase()) {
            case 'M':
                close();
                sx = x = ox + num(); sy = y = oy + num();
                cur = [{x: Math.round(x), y: Math.round(y), on: true}];
                cmd = cmd === 'M' ? 'L' : 'l';
                break;
            case 'L': x = ox + num(); y = oy + num(); pt(x, y, true); break;
            case 'H': x = ox + num(); pt(x, y, true); break;
            case 'V': y = oy + num(); pt(x, y, true); break;
            case 'Q':
                var qx = ox + num(), qy = oy + num();
                pt(qx, qy, false);
                x = ox + num(); y = oy + num();
                pt(x, y, true);
                break;
            case 'C':
                var c1 = {x: ox + num(), y: oy + num()}, c2 = {x: ox + num(), y: oy + num()}, p3 = {x: ox + num(), y: oy + num()};
                cubicToQuads({x: x, y: y}, c1, c2, p3, 0, pt);
                x = p3.x; y = p3.y;
                break;
            case 'Z':
                close();
                x = sx; y = sy;
                if (i < t.length && !isCommand(t[i])) i++;
                break;
            default: i++;
        }
    }
    close();
    return contours;
}

// splits the cubic until one quadratic is within a font unit of it
function cubicToQuads(p0, p1, p2, p3, depth, pt) {
    var ex = p3.x - 3 * p2.x + 3 * p1.x - p0.x, ey = p3.y - 3 * p2.y + 3 * p1.y - p0.y;
    if (depth >= 6 || Math.sqrt(ex * ex + ey * ey) * Math.sqrt(3) / 36 <= 1) {
        pt((3 * (p1.x + p2.x) - p0.x - p3.x) / 4, (3 * (p1.y + p2.y) - p0.y - p3.y) / 4, false);
        pt(p3.x, p3.y, true);
        return;
    }
    function mid(a, b) { return {x: (a.x + b.x) / 2, y: (a.y + b.y) / 2}; }
    var a = mid(p0, p1), b = mid(p1, p2), c = mid(p2, p3), ab = mid(a, b), bc = mid(b, c), m = mid(ab, bc);
    cubicToQuads(p0, a, ab, m, depth + 1, pt);
    cubicToQuads(m, bc, c, p3, depth + 1, pt);
}

// [xMin, yMin, xMax, yMax] of the points, or null
function bounds(contours) {
    var box = null;
    contours.forEach(function (c) {
        c.forEach(function (p) {
            if (!box) box = [p.x, p.y, p.x, p.y];
            box = [Math.min(box[0], p.x), Math.min(box[1], p.y), Math.max(box[2], p.x), Math.max(box[3], p.y)];
        });
    });
    return box;
}

// a simple glyph, no instructions
function glyfEntry(contours) {
    var pts = [], b = [];
    if (!contours.length) return b;
    s16(b, contours.length);
    contours.forEach(function (c) { pts = pts.concat(c); });
    bounds(contours).forEach(function (v) { s16(b, v); });
    var end = -1;
    contours.forEach(function (c) { u16(b, end += c.length); });
    u16(b, 0);
    var flags = [], dx = [], dy = [], px = 0, py = 0;
    pts.forEach(function (p) {
        var f = p.on ? 1 : 0;
        f |= delta(p.x - px, dx, 0x02, 0x10);
        f |= delta(p.y - py, dy, 0x04, 0x20);
        flags.push(f);
        px = p.x;
        py = p.y;
    });
    append(b, flags);
    append(b, dx);
    append(b, dy);
    while (b.length % 4) b.push(0);
    return b;
}

function delta(v, out, shortBit, sameBit) {
    if (v === 0) return sameBit;
    if (v > -256 && v < 256) { out.push(Math.abs(v)); return shortBit | (v > 0 ? sameBit : 0); }
    s16(out, v);
    return 0;
}

// version 2: every glyph's name is its own string
function postTable(post, glyphs) {
    var b = [];
    u32(b, 0x20000);
    u32(b, Math.round((post.italicAngle || 0) * 65536));
    s16(b, post.underlinePosition || 0);
    s16(b, post.underlineThickness || 0);
    u32(b, post.isFixedPitch || 0);
    for (var k = 0; k < 4; k++) u32(b, 0);
    u16(b, glyphs.length);
    glyphs.forEach(function (g, k) { u16(b, 258 + k); });
    glyphs.forEach(function (g) {
        var s = String(g.name || '').replace(/[^\x21-\x7e]/g, '').slice(0, 63);
        b.push(s.length);
        for (var k = 0; k < s.length; k++) b.push(s.charCodeAt(k));
    });
    return b;
}

function sfnt(raw) {
    var tags = Object.keys(raw).sort(), n = tags.length, p = 1;
    while (p * 2 <= n) p *= 2;
    var dir = [], offset = 12 + 16 * n, at = {};
    u32(dir, 0x10000);
    [n, p * 16, Math.log(p) / Math.LN2, n * 16 - p * 16].forEach(function (v) { u16(dir, v); });
    tags.forEach(function (tag) {
        for (var k = 0; k < 4; k++) dir.push(tag.charCodeAt(k));
        u32(dir, checkSum(raw[tag]));
        u32(dir, at[tag] = offset);
        u32(dir, raw[tag].length);
        offset += (raw[tag].length + 3) & ~3;
    });
    var bytes = new Uint8Array(offset);
    bytes.set(dir);
    tags.forEach(function (tag) { bytes.set(raw[tag], at[tag]); });
    var adjust = (0xB1B0AFBA - checkSum(bytes)) >>> 0;
    for (var k = 0; k < 4; k++) bytes[at.head + 8 + k] = (adjust >>> (24 - 8 * k)) & 255;
    return bytes;
}

function checkSum(b) {
    var sum = 0;
    for (var k = 0; k < b.length; k += 4) {
        sum = (sum + ((b[k] << 24) >>> 0) + ((b[k + 1] || 0) << 16) + ((b[k + 2] || 0) << 8) + (b[k + 3] || 0)) % 4294967296;
    }
    return sum;
}

function append(a, b) {
    for (var k = 0; k < b.length; k++) a.push(b[k]);
}

function u16(b, v) { b.push((v >> 8) & 255, v & 255); }
function s16(b, v) { u16(b, v & 0xffff); }
function u32(b, v) { b.push((v >>> 24) & 255, (v >>> 16) & 255, (v >>> 8) & 255, v & 255); }

function fromBase64(b64) {
    var s = atob(b64), a = new Uint8Array(s.length);
    for (var k = 0; k < s.length; k++) a[k] = s.charCodeAt(k);
    return a.buffer;
}

function toBase64(bytes) {
    var parts = [];
    for (var k = 0; k < bytes.length; k += 8192) parts.push(String.fromCharCode.apply(null, bytes.subarray(k, k + 8192)));
    return btoa(parts.join(''));
}

window.addEventListener('load', function () { Android.onWindowLoaded(); });
