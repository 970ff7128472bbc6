# Stand-in for the download and push-registration servers that the app names
# (www.quran-reader.example, www.quran-app.example, www.files.example, app.example),
# for the tests and the start command. HTTPS on port 443 of this machine; stubs/hosts maps
# the names to 127.0.0.1. Files are built from the app's SQL scripts in src/main/assets/sql.
#   python3 stubs/server.py prepare   writes certificate, key and JVM trust store under target/stubs/
#   python3 stubs/server.py           prepares if needed, then serves until killed
import io, json, os, re, sqlite3, ssl, subprocess, sys, threading, uuid, zipfile
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import unquote

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
OUT = os.path.join(ROOT, "target", "stubs")
CERT, KEY = os.path.join(OUT, "server.crt"), os.path.join(OUT, "server.key")
TRUSTSTORE = os.path.join(OUT, "truststore.p12")
SQL = os.path.join(ROOT, "src", "main", "assets", "sql")
HOSTS = ["www.quran-reader.example", "www.quran-app.example", "www.files.example", "app.example"]
APP_DATA = ["quran.db", "quranPropertiesAndroidV4.db", "recitationTiming.db"]


def prepare():
    os.makedirs(OUT, exist_ok=True)
    if not (os.path.exists(CERT) and os.path.exists(KEY)):
        san = ",".join("DNS:" + h for h in HOSTS)
        subprocess.run(["openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-days", "3650",
                        "-keyout", KEY, "-out", CERT, "-subj", "/CN=" + HOSTS[0],
                        "-addext", "subjectAltName=" + san, "-addext", "extendedKeyUsage=serverAuth"],
                       check=True, capture_output=True)
        if os.path.exists(TRUSTSTORE):
            os.remove(TRUSTSTORE)  # holds an older certificate
    if not os.path.exists(TRUSTSTORE):
        subprocess.run(["keytool", "-importcert", "-noprompt", "-alias", "stubs", "-file", CERT,
                        "-keystore", TRUSTSTORE, "-storetype", "PKCS12", "-storepass", "changeit"],
                       check=True, capture_output=True)


def database(script, *updates):
    """Runs src/main/assets/sql/<script> on a new database after verses.sql (its temporary verse
    table), then each (sql, params); returns the file bytes."""
    con = sqlite3.connect(":memory:")
    for name in ("verses.sql", script):
        with open(os.path.join(SQL, name), encoding="utf-8") as f:
            con.executescript(f.read())
    for sql, params in updates:
        con.execute(sql, params)
    con.commit()
    data = con.serialize()
    con.close()
    return data


def make_zip(name, data):
    buf = io.BytesIO()
    with zipfile.ZipFile(buf, "w", zipfile.ZIP_DEFLATED) as z:
        z.writestr(name, data)
    return buf.getvalue()


def silent_mp3(frames=40):
    # MPEG-1 Layer III, 128 kbit/s, 44.1 kHz, mono: 417-byte frames whose zeroed side
    # information decodes to silence; 40 frames are about one second.
    return (b"\xff\xfb\x90\xc4" + bytes(413)) * frames


_lock = threading.Lock()
_cache = {}
_endpoints = {}  # token -> endpoint id


def cached(key, build):
    with _lock:
        if key not in _cache:
            _cache[key] = build()
        return _cache[key]


def properties(query):
    """Rows of a query on the app's quranPropertiesAndroidV4.db, built once."""
    def build():
        con = sqlite3.connect(":memory:")
        con.deserialize(database("quranPropertiesAndroidV4.db.sql"))
        rows = con.execute(query).fetchall()
        con.close()
        return rows
    return cached(query, build)


def languages():
    return dict(properties("SELECT value, language FROM translations"))


def lookup(path):
    """Returns (content type, body) for a GET path, or None for 404."""
    path = unquote(path.split("?", 1)[0])
    m = re.fullmatch(r"(?:/alquran3)?/static/files/translations/([^/]+)\.zip", path)
    if m:
        value, lang = m.group(1), languages().get(m.group(1))
        if lang is None:
            return None
        return "application/zip", cached(path, lambda: make_zip(value, database(
            "translation.sql", ("UPDATE translation SET text = ? || ': ' || text", (lang,)))))
    m = re.fullmatch(r"(?:/alquran3)?/static/files/commentary/([^/]+)Commentary\.db\.zip", path)
    if m:
        if m.group(1) not in languages().values():
            return None
        name = m.group(1) + "Commentary.db"
        return "application/zip", cached(path, lambda: make_zip(name, database("commentary.sql")))
    m = re.fullmatch(r"/alquran3/static/files/appDataFiles/([^/]+)\.zip", path)
    if m and m.group(1) in APP_DATA:
        name = m.group(1)
        return "application/zip", cached(path, lambda: make_zip(name, database(name + ".sql")))
    m = re.fullmatch(r"/static/files/recitations/([^/]+)/(\d{3})\.mp3", path)
    if m and 1 <= int(m.group(2)) <= 114 and m.group(1) in [f for f, in properties("SELECT value FROM recitation")]:
        return "audio/mpeg", cached("mp3", silent_mp3)
    m = re.fullmatch(r"/api/.+/([^/]+\.zip)", path)
    if m:
        text = "Update package %s from the stand-in server of app.example.\n" % m.group(1)
        return "application/zip", make_zip("updateMessage.txt", text.encode("utf-8"))
    return None


class Handler(BaseHTTPRequestHandler):
    def reply(self, code, ctype, body, head=False):
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        if not head:
            self.wfile.write(body)

    def do_GET(self, head=False):
        try:
            found = lookup(self.path)
        except (OSError, sqlite3.Error) as e:  # e.g. a script not written yet
            self.log_error("building %s failed: %r", self.path, e)
            return self.reply(500, "text/plain", b"Build failed\n", head)
        if found is None:
            self.reply(404, "text/plain", b"Not found\n", head)
        else:
            self.reply(200, found[0], found[1], head)

    def do_HEAD(self):
        self.do_GET(head=True)

    def do_POST(self):
        body = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        if self.path.split("?", 1)[0] != "/api/register/gcm":
            return self.reply(404, "text/plain", b"Not found\n")
        try:
            token = json.loads(body.decode("utf-8")).get("Token")
        except (ValueError, AttributeError):
            token = None
        if not isinstance(token, str) or not token:
            return self.reply(400, "text/plain", b"Expected JSON with Token\n")
        with _lock:
            endpoint = _endpoints.setdefault(token, str(uuid.uuid4()))
        self.reply(200, "application/json", json.dumps({"EndpointId": endpoint}).encode("utf-8"))


class Server(ThreadingHTTPServer):
    daemon_threads = True

    def handle_error(self, request, client_address):  # failed handshakes, dropped clients
        print("stubs/server.py: %s: %r" % (client_address[0], sys.exc_info()[1]), file=sys.stderr)


def serve():
    prepare()
    try:
        server = Server(("0.0.0.0", 443), Handler)
    except OSError as e:
        if e.errno == 98:  # EADDRINUSE
            print("stubs/server.py: port 443 is already taken; another copy serves.")
            return
        raise
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(CERT, KEY)
    # The handshake runs in each request's thread, so one stalled client cannot block accept().
    server.socket = context.wrap_socket(server.socket, server_side=True, do_handshake_on_connect=False)
    print("stubs/server.py: serving HTTPS on 0.0.0.0:443", flush=True)
    server.serve_forever()


if __name__ == "__main__":
    if sys.argv[1:] == ["prepare"]:
        prepare()
    elif not sys.argv[1:]:
        serve()
    else:
        sys.exit("usage: python3 stubs/server.py [prepare]")
