"""Stand-in site: answers every GET with the notices given: PORT [TITLE ADDRESS]..."""
import json, sys
from http.server import BaseHTTPRequestHandler, HTTPServer

a = sys.argv[2:]
notices = [{"title": t, "address": u} for t, u in zip(a[::2], a[1::2])]
body = (json.dumps({"resultJson": notices}) if notices else "none").encode()


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        self.send_response(200)
        self.end_headers()
        self.wfile.write(body)


HTTPServer(("127.0.0.1", int(sys.argv[1])), Handler).serve_forever()
