#!/usr/bin/env python3
"""Stand-in for the app's two outside servers, bound to 127.0.0.1 only (standard library only).

- Config server: GET /tssc.json (any query string) returns tssc.json beside this file: the ad
  switch string under the channel key ("hw", base 2), wechat, addqq, hwad, othersad,
  qd ("a#666#b#666#c") and version.
- User server: POST /web22/query_user_info (form field user_id) is a purchase check. It answers
  every user with code 4 and 0 VIP days left ("no VIP"); it never answers paid.

Usage: python3 stubs/server/stub_server.py [port]   (default 8765)
The app is pointed here by the setting -Dpeotry.server=http://127.0.0.1:<port>.
"""
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

CONFIG = os.path.join(os.path.dirname(os.path.abspath(__file__)), "tssc.json")
NO_VIP = json.dumps({"code": 4, "userInfo": json.dumps({"vip_period_ot_validity": 0})})


class Handler(BaseHTTPRequestHandler):
    def reply(self, code, body):
        data = body.encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        if urlsplit(self.path).path == "/tssc.json":
            with open(CONFIG, encoding="utf-8") as f:
                self.reply(200, f.read())
        else:
            self.reply(404, "{}")

    def do_POST(self):
        length = int(self.headers.get("Content-Length") or 0)
        form = parse_qs(self.rfile.read(length).decode("utf-8"))
        if urlsplit(self.path).path == "/web22/query_user_info":
            sys.stderr.write("user_id=%s -> no VIP\n" % form.get("user_id", [""])[0])
            self.reply(200, NO_VIP)
        else:
            self.reply(404, "{}")


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8765
    print("stub server on http://127.0.0.1:%d" % port, flush=True)
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
