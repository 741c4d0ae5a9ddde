// The backend address the asset pages call (the start runs the backend replacement on 18080).
var LP_HOST = "http://127.0.0.1:18080/lp-app";
