"""Stand-in for the company's web service, for running and testing ExcetekCall on this machine.

It replaces the SQL web service (dbsearch.php), the file upload (upload.php), the mail server
(sendmail.php appends each mail to outbox.txt), the repair item pages (content.php) and the
picture and film folder (files/). Usage: python3 stubs/server.py PORT DATABASE_FILE
The database is made from stubs/schema.sql when the file does not exist yet; files/ and
outbox.txt lie beside it.
"""
import json
import mimetypes
import os
import re
import sqlite3
import sys
import threading
from datetime import datetime
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlparse

PARAMETER = re.compile(r"@(\w+)")
lock = threading.Lock()


def connect():
    db = sqlite3.connect(DATABASE)
    db.row_factory = sqlite3.Row
    return db


def run_sql(action, sql, params):
    # Every @name binds the parameter of that name, or NULL where the app put none.
    values = {name: params.get(name) for name in PARAMETER.findall(sql)}
    with lock:
        db = connect()
        try:
            if action == "get":
                return [dict(row) for row in db.execute(sql, values)]
            if action == "append":
                # The new call's number: the ID parameter (yyMMdd) and the running number of that day.
                day = str(params.get("ID", ""))
                count = db.execute("select count(*) from web_call where Call_ID like ?", (day + "%",)).fetchone()[0]
                values["ID"] = "%s%03d" % (day, count + 1)
                changed = db.execute(sql, values).rowcount
                db.commit()
                return [{"result": changed == 1, "saveid": values["ID"]}]
            changed = db.execute(sql, values).rowcount
            db.commit()
            return [{"count": changed}]
        finally:
            db.close()


def compose_mail(call_id):
    with lock:
        db = connect()
        try:
            call = db.execute("select web_call.*, Customer_Name1 from web_call left join web_customer"
                              " on Customer_NO = Call_CustomerNO where Call_ID = ?", (call_id,)).fetchone()
        finally:
            db.close()
    if call is None:
        return None
    return ("Subject: Service call %s\nCall: %s\nSerial: %s (%s)\nCustomer: %s\nContent:\n%s\n----\n"
            % (call["Call_ID"], call["Call_ID"], call["Call_ASSNO"], call["Call_ASSName"],
               call["Customer_Name1"] or call["Call_CustomerNO"], call["Call_Content"]))


class Handler(BaseHTTPRequestHandler):
    def answer(self, status, body, content_type="application/json; charset=utf-8"):
        if isinstance(body, str):
            body = body.encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        url = urlparse(self.path)
        query = parse_qs(url.query)
        name = os.path.basename(url.path)
        if "/files/" in url.path:
            path = os.path.join(FILES, os.path.basename(unquote(url.path)))
            if not os.path.isfile(path):
                return self.answer(404, "not found", "text/plain")
            with open(path, "rb") as f:
                return self.answer(200, f.read(), mimetypes.guess_type(path)[0] or "application/octet-stream")
        if name == "sendmail.php":
            mail = compose_mail(query.get("id", [""])[0])
            if mail is None:
                return self.answer(404, "no such call", "text/plain")
            with lock, open(OUTBOX, "a", encoding="utf-8") as f:
                f.write(mail)
            return self.answer(200, "OK", "text/plain")
        if name == "content.php":
            column = "Repair_Content_EN" if query.get("lang", [""])[0] == "en" else "Repair_Content"
            rows = run_sql("get", "select %s content from web_repair_app where Repair_ID=@id" % column,
                           {"id": query.get("id", [""])[0]})
            if not rows:
                return self.answer(404, "not found", "text/plain")
            return self.answer(200, "<html><body>%s</body></html>" % (rows[0]["content"] or ""), "text/html; charset=utf-8")
        self.answer(404, "not found", "text/plain")

    def do_POST(self):
        url = urlparse(self.path)
        body = self.rfile.read(int(self.headers.get("Content-Length", 0)))
        name = os.path.basename(url.path)
        if name == "upload.php":
            filename = os.path.basename(parse_qs(url.query).get("name", [""])[0])
            if not filename:
                return self.answer(400, json.dumps({"result": False}))
            with open(os.path.join(FILES, filename), "wb") as f:
                f.write(body)
            return self.answer(200, json.dumps({"result": True}))
        if name == "dbsearch.php":
            try:
                request = json.loads(body.decode("utf-8"))
                rows = run_sql(request["action"], request["sql"], request.get("params", {}))
            except (ValueError, KeyError, sqlite3.Error) as e:
                return self.answer(500, json.dumps({"error": str(e)}))
            return self.answer(200, json.dumps(rows, ensure_ascii=False))
        self.answer(404, "not found", "text/plain")

    def log_message(self, format, *args):
        sys.stderr.write("%s %s\n" % (datetime.now().strftime("%H:%M:%S"), format % args))


if __name__ == "__main__":
    port, DATABASE = int(sys.argv[1]), sys.argv[2]
    folder = os.path.dirname(os.path.abspath(DATABASE))
    FILES = os.path.join(folder, "files")
    OUTBOX = os.path.join(folder, "outbox.txt")
    os.makedirs(FILES, exist_ok=True)
    if not os.path.exists(DATABASE):
        with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "schema.sql"), encoding="utf-8") as f:
            schema = f.read()
        db = sqlite3.connect(DATABASE)
        db.executescript(schema)
        db.close()
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print("stand-in serving on http://127.0.0.1:%d/" % port, flush=True)
    server.serve_forever()
