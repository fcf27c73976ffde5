/*
 * JSON support for the web service's script host (Script.java loads this file first).
 * Engines with a built-in JSON object (Rhino 1.7R3 and later) keep theirs; others get this
 * plain JSON.stringify/JSON.parse.
 */
if (typeof JSON !== 'object') {
    JSON = (function () {
        function quote(s) {
            return '"' + s.replace(/[\\"\u0000-\u001f]/g, function (c) {
                var e = { '"': '\\"', '\\': '\\\\', '\n': '\\n', '\r': '\\r', '\t': '\\t' }[c];
                return e || '\\u' + ('000' + c.charCodeAt(0).toString(16)).slice(-4);
            }) + '"';
        }
        function stringify(v) {
            var i, k, out = [];
            if (v === null || v === undefined || typeof v === 'function') return v === null ? 'null' : undefined;
            if (typeof v.toJSON === 'function') v = v.toJSON();
            switch (typeof v) {
            case 'string': return quote(v);
            case 'number': return isFinite(v) ? String(v) : 'null';
            case 'boolean': return String(v);
            }
            if (v instanceof Array) {
                for (i = 0; i < v.length; i++) out.push(stringify(v[i]) || 'null');
                return '[' + out.join(',') + ']';
            }
            for (k in v) {
                if (Object.prototype.hasOwnProperty.call(v, k) && stringify(v[k]) !== undefined)
                    out.push(quote(k) + ':' + stringify(v[k]));
            }
            return '{' + out.join(',') + '}';
        }
        function parse(text) {
            text = String(text);
            // only JSON tokens may remain once strings, numbers and literals are taken out
            if (!/^[\],:{}\s]*$/.test(text.replace(/\\(?:["\\\/bfnrt]|u[0-9a-fA-F]{4})/g, '@')
                    .replace(/"[^"\\\n\r]*"|true|false|null|-?\d+(?:\.\d*)?(?:[eE][+\-]?\d+)?/g, ']')
                    .replace(/(?:^|:|,)(?:\s*\[)+/g, ''))) {
                throw new SyntaxError('JSON.parse');
            }
            return eval('(' + text + ')');
        }
        return { stringify: stringify, parse: parse };
    })();
}
