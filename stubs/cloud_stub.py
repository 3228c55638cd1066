#!/usr/bin/env python3
"""Local stand-in for two outside services that can't be reached here: Tencent Cloud's SMS API
(SendSms, as the SDK's SmsClient calls it) and WeChat's mini-program login API (jscode2session).
It is not either service; it only lets the back end's SMS and mini-program jobs run on this machine.

  python3 stubs/cloud_stub.py [PORT]          (default 9300)

SendSms: each number of PhoneNumberSet that is "+" and digits is "delivered" by printing the number,
the template id and the template parameters here; any other number gets a failing SendStatus.
jscode2session: a js_code is USER-NONCE (letters and digits on each side). The openid is derived from
the app id and USER, so one USER logs in with new codes ("alice-1", "alice-2") as the same WeChat
user; each code works once, and every answer carries a fresh random session_key.
"""
import base64
import hashlib
import json
import os
import re
import sys
import threading
import uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

used_codes = set()
used_codes_lock = threading.Lock()


def send_sms(params):
    statuses = []
    for number in params.get("PhoneNumberSet") or []:
        status = {"PhoneNumber": number, "SerialNo": uuid.uuid4().hex, "Fee": 0, "SessionContext": ""}
        if re.fullmatch(r"\+\d{5,20}", number):
            print(f"SMS to {number} template {params.get('TemplateID')} params {params.get('TemplateParamSet')}", flush=True)
            status.update(Code="Ok", Message="send success", Fee=1)
        else:
            status.update(Code="InvalidParameterValue.IncorrectPhoneNumber", Message=f"incorrect phone number: {number}")
        statuses.append(status)
    return {"SendStatusSet": statuses}


def jscode2session(query):
    appid = query.get("appid", [""])[0]
    code = query.get("js_code", [""])[0]
    if not code:
        return {"errcode": 41008, "errmsg": "missing code"}
    match = re.fullmatch(r"([A-Za-z0-9]+)-[A-Za-z0-9]+", code)
    if not match:
        return {"errcode": 40029, "errmsg": "invalid code"}
    with used_codes_lock:
        if code in used_codes:
            return {"errcode": 40163, "errmsg": "code been used"}
        used_codes.add(code)
    openid = "o" + hashlib.sha256(f"{appid}:{match.group(1)}".encode()).hexdigest()[:27]
    return {"openid": openid, "session_key": base64.b64encode(os.urandom(16)).decode()}


class Handler(BaseHTTPRequestHandler):
    def reply(self, status, body):
        data = json.dumps(body).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_POST(self):
        params = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))) or b"{}")
        action = self.headers.get("X-TC-Action", "")
        if action == "SendSms":
            response = send_sms(params)
        else:
            response = {"Error": {"Code": "InvalidAction", "Message": f"action {action} is not served here"}}
        response["RequestId"] = str(uuid.uuid4())
        self.reply(200, {"Response": response})

    def do_GET(self):
        url = urlparse(self.path)
        if url.path == "/sns/jscode2session":
            self.reply(200, jscode2session(parse_qs(url.query)))
        else:
            self.reply(404, {"errcode": 404, "errmsg": f"{url.path} is not served here"})

    def log_message(self, fmt, *args):
        pass


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 9300
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print(f"cloud stub listening on 127.0.0.1:{port}", flush=True)
    server.serve_forever()
