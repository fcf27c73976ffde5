/*
 * JavaScript client of the GARVEREN web service.
 *
 *   var hapi = new HAPI();                          // or new HAPI('http://host:8080')
 *   var d = hapi.post('/rest/newDomain');           // object URLs come back as text
 *   var n = hapi.post(d + '/getNewNode', 'chance', 'discrete', 'label');
 *   hapi.get(n + '/getBelief', 0);
 *
 * Every command of /rest is reached by get or post with the command's URL and its parameters;
 * an answer other than 200 throws a HAPIError. In a browser requests go over XMLHttpRequest; in
 * a server-side script (rpc=true, POST /rest/newScript) they go to the service directly.
 */
var HAPIError = function (status, message) {
    this.status = status;
    this.message = message;
};
HAPIError.prototype.toString = function () {
    return 'HAPIError ' + this.status + ': ' + this.message;
};

var HAPI = (function () {
    // the service object, present while the script host loads this file and constructs HAPI
    var server = null;

    function HAPI(serviceUrl) {
        if (server === null && typeof _GARVEREN_SERVER !== 'undefined') server = _GARVEREN_SERVER;
        this.serviceUrl = serviceUrl || '';
    }

    // parameters are positional: "=a&=b"
    function encode(args) {
        var s = '';
        for (var i = 0; i < args.length; i++) s += '&=' + encodeURIComponent(String(args[i]));
        return s.substring(1);
    }

    HAPI.prototype.request = function (method, url, args) {
        var parameters = encode(args);
        var target = (method === 'GET' && parameters) ? url + '?' + parameters : url;
        var xhr;
        if (server !== null) {
            xhr = { status: 200, responseText: '' };
            server.send(method, target, method === 'GET' ? '' : parameters, xhr);
        } else {
            xhr = new XMLHttpRequest();
            xhr.open(method, this.serviceUrl + target, false);
            xhr.send(method === 'GET' ? null : parameters);
        }
        if (xhr.status != 200) throw new HAPIError(Number(xhr.status), String(xhr.responseText));
        return String(xhr.responseText);
    };

    HAPI.prototype.get = function (url) {
        return this.request('GET', url, Array.prototype.slice.call(arguments, 1));
    };

    HAPI.prototype.post = function (url) {
        return this.request('POST', url, Array.prototype.slice.call(arguments, 1));
    };

    // a model URL relative to the page (in a script: the page that created it) made absolute,
    // since the service fetches models itself
    HAPI.prototype.absoluteUrl = function (url) {
        var loc = server !== null ? server.location : window.location;
        if (/^[a-z]+:/i.test(url)) return url;
        if (url.charAt(0) === '/') return loc.protocol + '//' + loc.host + url;
        return loc.protocol + '//' + loc.host + loc.pathname.replace(/[^\/]*$/, '') + url;
    };

    HAPI.prototype.loadDomain = function (url) {
        return this.post('/rest/loadDomain', this.absoluteUrl(url));
    };

    HAPI.prototype.parseNodes = function (domain, url) {
        return this.post(domain + '/parseNodes', this.absoluteUrl(url));
    };

    return HAPI;
})();
