// Bridge of UniWebView: window.postMsgToNative(msg, callback) sends msg (an object or JSON text
// with "func" and its params) to the app as a uniweb:// URL; the app answers by calling the
// global function named in msg.callback, or the callback function given here.
(function () {
    if (typeof window.postMsgToNative === 'function') {
        return;
    }
    var seq = 0;
    window.postMsgToNative = function (msg, callback) {
        var data = typeof msg === 'string' ? JSON.parse(msg) : (msg || {});
        if (typeof callback === 'function') {
            var name = '__ntwkCallback' + (++seq);
            window[name] = callback;
            data.callback = name;
        } else if (typeof callback === 'string') {
            data.callback = callback;
        }
        var frame = document.createElement('iframe');
        frame.style.display = 'none';
        frame.src = 'uniweb://' + encodeURIComponent(JSON.stringify(data));
        document.documentElement.appendChild(frame);
        setTimeout(function () {
            frame.parentNode.removeChild(frame);
        }, 0);
    };
})();
