/*
 * The service object of the web service's script host (Script.java). Script evaluates this file
 * after json2.js in the script's own scope; its value (the last expression) is the object that
 * Script.ServiceFunctions calls, and that garveren.js sees as _GARVEREN_SERVER while it loads.
 * It also gives the script setTimeout/setInterval: the timers run on keepAlive and on delete.
 */
(function (global) {
    var internalRequest = null;
    var deleting = false;
    var timers = [];
    var nextTimerId = 1;

    function addTimer(fn, ms, repeat) {
        var t = { id: nextTimerId++, fn: fn, ms: ms || 0, repeat: repeat, due: Date.now() + (ms || 0) };
        timers.push(t);
        return t.id;
    }
    function clearTimer(id) {
        for (var i = 0; i < timers.length; i++) {
            if (timers[i].id === id) { timers.splice(i, 1); return; }
        }
    }
    global.setTimeout = function (fn, ms) { return addTimer(fn, ms, false); };
    global.setInterval = function (fn, ms) { return addTimer(fn, ms, true); };
    global.clearTimeout = clearTimer;
    global.clearInterval = clearTimer;

    // the arguments of invoke and of the constructor: a JSON array is spread, anything else is one argument
    function argumentList(args) {
        return (args instanceof Array) ? args : [args];
    }

    return {
        location: {},
        userConstructor: null,

        // garveren.js sends its requests here; they run in the service without going over HTTP
        send: function (method, target, parameters, xhr) {
            if (internalRequest === null) throw new Error('script object is deleted');
            internalRequest.send(method, target, parameters, xhr);
        },
        methodExists: function (obj, name) {
            return obj !== null && typeof obj === 'object' && typeof obj[name] === 'function';
        },
        jsonStringify: function (value) {
            return String(JSON.stringify(value === undefined ? null : value));
        },
        jsonParse: function (text) {
            return JSON.parse(text);
        },
        invokeUserFunction: function (obj, name, args) {
            if (!this.methodExists(obj, name)) throw new Error('no such method: ' + name);
            return obj[name].apply(obj, argumentList(args));
        },
        getError: function (details) {
            return { error: details === null || details === undefined ? 'error' : String(details) };
        },
        getProperty: function (obj, name) {
            return obj[name];
        },
        setProperty: function (obj, name, value) {
            obj[name] = value;
        },
        setDeleting: function () {
            deleting = true;
        },
        constructUserObject: function (args) {
            var C = this.userConstructor;
            var obj = Object.create(C.prototype);
            var result = C.apply(obj, argumentList(args));
            return (result !== null && typeof result === 'object') ? result : obj;
        },
        setInternalRequestObject: function (request) {
            internalRequest = request;
        },
        // runs the timers that are due; once the object is being deleted, every pending one
        runTimers: function () {
            var now = Date.now();
            var due = [];
            for (var i = 0; i < timers.length; i++) {
                if (deleting || timers[i].due <= now) due.push(timers[i]);
            }
            for (i = 0; i < due.length; i++) {
                var t = due[i];
                if (t.repeat && !deleting) t.due = now + t.ms; else clearTimer(t.id);
                t.fn();
            }
        },
        reflectMethodNames: function (obj) {
            var names = [];
            for (var name in obj) {
                if (typeof obj[name] === 'function') names.push(name);
            }
            return names;
        }
    };
})(this);
