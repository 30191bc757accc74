#!/usr/bin/env python3
"""Stand-in for the account server (sign-in service) used by the Security app.

This is a plain local stand-in for an outside service, so that the program's
code can run here. It is not the real service.

Start:  python3 stubs/hoos_server.py [--port 8090] [--data PATH] [--verbose]
Helper: python3 stubs/hoos_server.py --totp SECRET   (prints the current TOTP code)

Listens on 127.0.0.1 only. Users are kept in a JSON file (default
stubs/.hoos-data.json) together with the random JWT secret of that file.
"""
import argparse, base64, hashlib, hmac, json, os, secrets, struct, threading, time, zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

DEFAULT_DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), ".hoos-data.json")
TOKEN_LIFETIME = 24 * 3600
PROFILE_FIELDS = ("lastname", "firstname", "school", "company")


# ---------- helpers ----------
def b64url(raw):
    return base64.urlsafe_b64encode(raw).rstrip(b"=").decode()


def b64url_decode(text):
    return base64.urlsafe_b64decode(text + "=" * (-len(text) % 4))


def hash_password(password, salt=None):
    salt = salt or secrets.token_hex(16)
    digest = hashlib.pbkdf2_hmac("sha256", password.encode(), salt.encode(), 100_000).hex()
    return salt, digest


def totp(secret, at=None, step_offset=0):
    key = base64.b32decode(secret.upper() + "=" * (-len(secret) % 8))
    counter = int((time.time() if at is None else at) // 30) + step_offset
    mac = hmac.new(key, struct.pack(">Q", counter), hashlib.sha1).digest()
    off = mac[-1] & 0x0F
    value = struct.unpack(">I", mac[off:off + 4])[0] & 0x7FFFFFFF
    return "%06d" % (value % 1_000_000)


def placeholder_png(size=64, grey=0xAA):
    """A small grey square PNG; it stands for the QR code image."""
    def chunk(kind, data):
        body = kind + data
        return struct.pack(">I", len(data)) + body + struct.pack(">I", zlib.crc32(body) & 0xFFFFFFFF)
    rows = b"".join(b"\x00" + bytes([grey]) * size for _ in range(size))
    ihdr = struct.pack(">IIBBBBB", size, size, 8, 0, 0, 0, 0)  # 8-bit greyscale
    return b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", ihdr) + chunk(b"IDAT", zlib.compress(rows)) + chunk(b"IEND", b"")


# ---------- storage ----------
class Store:
    def __init__(self, path):
        self.path = path
        self.lock = threading.Lock()
        if os.path.exists(path):
            with open(path) as f:
                self.data = json.load(f)
        else:
            self.data = {"jwt_secret": secrets.token_hex(32), "users": {}}
            self.save()

    def save(self):
        tmp = self.path + ".tmp"
        with open(tmp, "w") as f:
            json.dump(self.data, f, indent=1)
        os.replace(tmp, self.path)

    def users(self):
        return self.data["users"]

    def by_email(self, email):
        return next((u for u in self.users().values() if u["email"].lower() == email.lower()), None)


# ---------- JWT ----------
def make_jwt(store, user, valided):
    now = int(time.time())
    header = {"alg": "HS256", "typ": "JWT"}
    claims = {"username": user["username"], "email": user["email"],
              "a2f_actived": bool(user.get("a2f_secret")), "a2f_valided": bool(valided),
              "iat": now, "exp": now + TOKEN_LIFETIME}
    signing = b64url(json.dumps(header, separators=(",", ":")).encode()) + "." + \
        b64url(json.dumps(claims, separators=(",", ":")).encode())
    sig = hmac.new(store.data["jwt_secret"].encode(), signing.encode(), hashlib.sha256).digest()
    return signing + "." + b64url(sig)


def check_jwt(store, token):
    """Returns the claims of a valid token, else None."""
    try:
        head, body, sig = token.split(".")
        expected = hmac.new(store.data["jwt_secret"].encode(), (head + "." + body).encode(), hashlib.sha256).digest()
        if not hmac.compare_digest(expected, b64url_decode(sig)):
            return None
        if json.loads(b64url_decode(head)).get("alg") != "HS256":
            return None
        claims = json.loads(b64url_decode(body))
        if int(claims.get("exp", 0)) < time.time():
            return None
        return claims
    except (ValueError, TypeError, AttributeError):
        return None


# ---------- HTTP ----------
class ApiError(Exception):
    def __init__(self, status, message):
        super().__init__(message)
        self.status, self.message = status, message


class Handler(BaseHTTPRequestHandler):
    server_version = "HoosStandIn/0.1"
    store = None      # set in main()
    verbose = False

    def log_message(self, fmt, *args):
        if self.verbose:
            super().log_message(fmt, *args)

    def reply(self, status, payload):
        body = json.dumps(payload).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(body)))
        self.send_header("Connection", "close")  # one request per connection: clients must not reuse it
        self.end_headers()
        self.wfile.write(body)

    def body(self):
        length = int(self.headers.get("Content-Length") or 0)
        raw = self.rfile.read(length) if length else b""
        if not raw.strip():
            return {}
        try:
            data = json.loads(raw)
        except (ValueError, UnicodeDecodeError):
            raise ApiError(400, "ERROR_JSON")
        if not isinstance(data, dict):
            raise ApiError(400, "ERROR_JSON")
        return data

    def current_user(self):
        auth = self.headers.get("Authorization", "")
        claims = check_jwt(self.store, auth[7:].strip()) if auth.startswith("Bearer ") else None
        user = self.store.users().get(claims.get("username")) if claims else None
        if not user:
            raise ApiError(401, "ERROR_TOKEN")
        return user

    def dispatch(self, method):
        path = self.path.split("?", 1)[0].rstrip("/") or "/"
        route = ROUTES.get((method, path))
        try:
            if route is None:
                raise ApiError(404, "NOT_FOUND")
            with self.store.lock:
                status, payload = route(self)
        except ApiError as e:
            status, payload = e.status, {"message": e.message}
        self.reply(status, payload)

    def do_GET(self): self.dispatch("GET")
    def do_POST(self): self.dispatch("POST")
    def do_PUT(self): self.dispatch("PUT")

    # ----- routes -----
    def signup(self):
        d = self.body()
        fields = [d.get(k) for k in ("username", "email", "password")]
        if not all(isinstance(v, str) and v.strip() for v in fields):
            raise ApiError(400, "ERROR_SIGNUP_FORM_INCORRECT")
        username, email, password = fields
        if username in self.store.users() or self.store.by_email(email):
            raise ApiError(409, "ERROR_SIGNUP_USER_EXISTS")
        salt, digest = hash_password(password)
        self.store.users()[username] = {
            "username": username, "email": email, "salt": salt, "password": digest,
            **{k: "" for k in PROFILE_FIELDS}, "license": "", "a2f_secret": "", "a2f_pending": ""}
        self.store.save()
        return 200, {"message": "SUCCESS_SIGNUP_USER_SAVE"}

    def login(self):
        d = self.body()
        username, password = d.get("username"), d.get("password")
        if not (isinstance(username, str) and username and isinstance(password, str) and password):
            raise ApiError(400, "ERROR_SIGNIN_FORM_INCORRECT")
        user = self.store.users().get(username)
        if not user or not hmac.compare_digest(hash_password(password, user["salt"])[1], user["password"]):
            raise ApiError(401, "ERROR_SIGNIN_USER")
        return 200, {"jwt": make_jwt(self.store, user, valided=False)}

    def get_me(self):
        u = self.current_user()
        data = {"username": u["username"], "email": u["email"], **{k: u.get(k, "") for k in PROFILE_FIELDS},
                "a2f_actived": 1 if u.get("a2f_secret") else 0, "license": u.get("license", "")}
        return 200, {"data": data}

    def put_me(self):
        u = self.current_user()
        d = self.body()
        for k in PROFILE_FIELDS:
            v = d.get(k)
            u[k] = v if isinstance(v, str) else ""
        self.store.save()
        return 200, {"message": "SUCCESS"}

    def put_license(self):
        self.current_user()
        self.body()
        # Stands for a licence server: always refuses, never stores or checks a key.
        raise ApiError(403, "ERROR_LICENSE")

    def forgot(self):
        email = self.body().get("email")
        if isinstance(email, str) and email and self.store.by_email(email):
            return 200, {"message": "SUCCESS_FORGOT_PASSWORD"}
        raise ApiError(404, "ERROR_FORGOT_PASSWORD")

    def a2f_activate(self):
        u = self.current_user()
        secret = base64.b32encode(secrets.token_bytes(10)).decode().rstrip("=")  # 16 chars
        u["a2f_pending"] = secret
        self.store.save()
        return 200, {"image": base64.b64encode(placeholder_png()).decode(), "key": secret}

    def a2f_verify(self):
        u = self.current_user()
        code = str(self.body().get("code", "")).strip()
        secret = u.get("a2f_pending") or u.get("a2f_secret")
        if not secret or not any(hmac.compare_digest(code, totp(secret, step_offset=s)) for s in (-1, 0, 1)):
            raise ApiError(401, "ERROR_A2F_CODE")
        if u.get("a2f_pending"):
            u["a2f_secret"], u["a2f_pending"] = u["a2f_pending"], ""
            self.store.save()
        return 200, {"jwt": make_jwt(self.store, u, valided=True)}


ROUTES = {
    ("POST", "/api/users"): Handler.signup,
    ("POST", "/api/login"): Handler.login,
    ("GET", "/api/me"): Handler.get_me,
    ("PUT", "/api/me"): Handler.put_me,
    ("PUT", "/api/me/license"): Handler.put_license,
    ("POST", "/api/password/forgot"): Handler.forgot,
    ("POST", "/api/a2f/activate"): Handler.a2f_activate,
    ("POST", "/api/a2f/verify"): Handler.a2f_verify,
}


def main():
    p = argparse.ArgumentParser(description="Local stand-in for the account server.")
    p.add_argument("--port", type=int, default=8090)
    p.add_argument("--data", default=DEFAULT_DATA)
    p.add_argument("--verbose", action="store_true")
    p.add_argument("--totp", metavar="SECRET", help="print the current TOTP code for SECRET and exit")
    args = p.parse_args()
    if args.totp:
        print(totp(args.totp))
        return
    Handler.store = Store(args.data)
    Handler.verbose = args.verbose
    httpd = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print("hoos stand-in on http://127.0.0.1:%d/api (data: %s)" % (args.port, args.data), flush=True)
    try:
        httpd.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        httpd.server_close()


if __name__ == "__main__":
    main()
