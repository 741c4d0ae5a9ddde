// The backend address the asset pages call (the start runs the backend replacement on 18080).
var LP_HOST = "http://127.0.0.1:18080/lp-app";

// Posts a form with the user's id and token from the bridge "test", hands datas to ok and a
// failure's text to the page's showText.
function post(path, params, ok) {
    params.userId = test.getUserId();
    params.token = test.getUserToken();
    params.dataProvider = "";
    var body = [];
    for (var k in params) {
        body.push(encodeURIComponent(k) + "=" + encodeURIComponent(params[k]));
    }
    var xhr = new XMLHttpRequest();
    xhr.open("POST", LP_HOST + "/" + path, true);
    xhr.setRequestHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
    xhr.onload = function () {
        var r = null;
        try { r = JSON.parse(xhr.responseText); } catch (e) { }
        if (r && r.responseCode === "1") {
            ok(r.datas);
        } else {
            showText(r ? String(r.datas) : "加载失败");
        }
    };
    xhr.onerror = function () { showText("网络连接失败"); };
    xhr.send(body.join("&"));
}

function esc(s) {
    var d = document.createElement("div");
    d.textContent = s == null ? "" : String(s);
    return d.innerHTML;
}

function two(n) {
    return (n < 10 ? "0" : "") + n;
}

// A time in milliseconds as "yyyy-MM-dd HH:mm".
function time(ms) {
    var d = new Date(parseInt(ms, 10));
    return d.getFullYear() + "-" + two(d.getMonth() + 1) + "-" + two(d.getDate()) + " " + two(d.getHours()) + ":" + two(d.getMinutes());
}
