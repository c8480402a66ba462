#!/usr/bin/env python3
# Stand-in for the app's content server (ads, recommendations, categories, books, episodes,
# search, comments, software market, update check, feedback, images and audio), for tests and
# local runs. The app reaches it through the http proxy pair (-Dhttp.proxyHost/-Dhttp.proxyPort),
# so each request line holds the whole URL; the host is ignored and the path picks the answer.
# An https request comes as a CONNECT tunnel: the stand-in speaks TLS in it with the certificate
# that start.sh made (the tests trust it), then answers the same way.
# Everything is worked out from data.json beside this file; posted comments, feedback, searches,
# plays and ad clicks are kept in memory. Listens on 127.0.0.1 only, logs to a file and exits by
# itself after 15 minutes without a request.
# Usage: python3 server.py PORT
import json, math, os, re, ssl, struct, sys, threading, time, zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote_plus, urlsplit

# path -> handler name (the URL constants of the app; the host does not matter)
ROUTES = {
	"/api/ad/get_ad_list": "ads",                          # Constants.AD_URL
	"/api/ad/ad_log": "ad_log",                            # Constants.AD_LOG
	"/api/recommend/get_home_recom_audio": "recommend",    # RecommendFragment
	"/api/category/get_category_list": "categories",       # Constants.GET_CATEGORY_LIST
	"/api/audio/get_lastest_book_list": "book_list",       # Constants.GET_LASTEST_BOOK_LIST
	"/api/audio/get_related_book_list": "related",         # DetailThrFragment
	"/api/audio/get_audio_info": "audio_info",             # Constants.GET_AUDIO_INFO
	"/api/search/query": "search",                         # Constants.SEARCHURL
	"/api/search/get_hot_word": "hot_words",               # Constants.GET_QUERY_HOT_WORD
	"/api/comment/get_comment_list": "comment_list",       # Constants.GET_COMMENT_LIST
	"/api/comment/addnew": "comment_add",                  # Conn.publishComment
	"/api/app/get_app_list": "apps",                       # Constants.SOFTMARKET
	"/api/app/check_update": "check_update",               # AppGradeUtil
	"/api/feedback/add": "feedback",                       # Constants.FEEDBACK_URL
}
IMG_HOST = "http://img.storyapp.example"
IDLE_SECONDS = 15 * 60
HERE = os.path.dirname(os.path.abspath(__file__))

with open(os.path.join(HERE, "data.json"), encoding="utf-8") as f:
	DATA = json.load(f)
BOOKS = {b["id"]: b for b in DATA["books"]}
EPISODES = {urlsplit(e["source_file"]).path: b["id"] for b in DATA["books"] for e in b["episode"]}
lock = threading.Lock()
comments = [dict(c, seq=i) for i, c in enumerate(DATA["comments"])]
feedback, searches, plays, clicks = [], {}, {}, {}
last_request = time.time()


def page_of(items, q, limit=10):
	try:
		page, limit = max(1, int(q.get("page", 1))), max(1, int(q.get("limit", limit)))
	except ValueError:
		page = 1
	return items[(page - 1) * limit:page * limit]


def num(s):
	return int(s) if s.isdigit() else 0


def fmt(sec):
	return "%02d:%02d" % (sec // 60, sec % 60)


def tone(path):
	"""Mono 8-bit 8 kHz WAV of one to two seconds, pitch and length from the path."""
	h = zlib.crc32(path.encode())
	n, freq = 8000 * (1 + h % 2), 220 + h % 660
	pcm = bytes(int(128 + 60 * math.sin(2 * math.pi * freq * i / 8000)) for i in range(n))
	return b"RIFF" + struct.pack("<I4s4sIHHIIHH4sI", 36 + n, b"WAVE", b"fmt ", 16, 1, 1, 8000, 8000, 1, 8,
		b"data", n) + pcm


def seconds(url):
	return 1 + zlib.crc32(urlsplit(url).path.encode()) % 2


def png(path):
	"""Solid-colour PNG, colour from the path, size from a WxH pair in it (e.g. 180_260)."""
	m = re.search(r"(\d+)_(\d+)", path)
	w, h = (min(max(int(m.group(1)), 1), 800), min(max(int(m.group(2)), 1), 800)) if m else (64, 64)
	rgb = struct.pack(">I", zlib.crc32(path.encode()) | 0x404040)[1:]
	chunk = lambda t, d: struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d))
	raw = (b"\0" + rgb * w) * h
	return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
		+ chunk(b"IDAT", zlib.compress(raw, 9)) + chunk(b"IEND", b""))


def posters(b):
	p = IMG_HOST + "/poster/" + b["id"] + "/"
	return {"poster_source": p + "360_520.png", "poster_180_260": p + "180_260.png", "poster_400_400": p + "400_400.png"}


def comments_of(bid):
	return sorted((c for c in comments if c["audio_id"] == bid), key=lambda c: (c["create_time"], c["seq"]), reverse=True)


def book(b, episodes=True, poster_key="poster_path"):
	"""A book as GET_AUDIO_INFO answers it; lists call its posters "poster"."""
	secs = [seconds(e["source_file"]) for e in b["episode"]]
	d = {k: b.get(k, "") for k in ("id", "title", "author", "reader", "uploader", "category", "intro", "tag")}
	d.update(duration=str(sum(secs)), duration_format=fmt(sum(secs)), source_path=b["episode"][0]["source_file"],
		last=b.get("last", "0"), play=str(plays.get(b["id"], 0)), comment=str(len(comments_of(b["id"]))),
		praise=str(b.get("praise", 0)))
	d[poster_key] = posters(b)
	if episodes:
		d["episode"] = [dict(e, duration=str(s)) for e, s in zip(b["episode"], secs)]
	return d


def newest_first(category, but=None):
	return sorted((b for b in DATA["books"] if b["category"] == category and b["id"] != but), key=lambda b: num(b["id"]), reverse=True)


class Api:
	def ads(q):
		t = q.get("type")
		out = []
		for a in DATA["ads"]:
			if t and a.get("type") != t:
				continue
			b = BOOKS.get(a.get("book"), {})
			out.append({"id": b.get("id", a["id"]), "app_id": a.get("app_id", ""), "type_id": a.get("type_id", ""),
				"name": a["name"], "jump_url": a.get("jump_url", ""), "img_url": a["img_url"],
				"category": b.get("category", ""), "tag": b.get("tag", ""), "is_ad": a["is_ad"]})
		return {"data": page_of(out, q)}

	def recommend(q):
		out = [{"category": c["id"], "id": c["id"], "title": c["category_name"], "book_list": [
			{"alias": b["title"], "book": b["id"], "intro": b["intro"], "tag": b.get("tag", ""), "poster": posters(b)}
			for b in newest_first(c["id"])[:6]]} for c in DATA["categories"]]
		return {"data": {"count": str(len(out)), "list": out}}

	def categories(q):
		return {"data": {"count": str(len(DATA["categories"])), "list": DATA["categories"]}}

	def book_list(q):
		show = q.get("show_epsiode") == "yes"
		return {"data": [book(b, show, "poster") for b in page_of(newest_first(q.get("category", "")), q)]}

	def related(q):
		b = BOOKS.get(q.get("audio_id"))
		return {"data": [book(x, False, "poster") for x in page_of(newest_first(b["category"], b["id"]), q)] if b else []}

	def audio_info(q):
		b = BOOKS.get(q.get("audio_id"))
		return {"code": 200, "data": book(b, q.get("show_epsiode", "yes") != "no")} if b else {"code": 404}

	def search(q):
		word = q.get("query", "").strip()
		if not word:
			return {"data": []}
		if q.get("page", "1") == "1":
			searches[word] = searches.get(word, 0) + 1
		w = word.lower()
		found = [b for b in DATA["books"] if any(w in b[k].lower() for k in ("title", "author", "uploader"))]
		return {"data": [{"id": b["id"], "title": b["title"], "author": b["author"], "uploader": b["uploader"],
			"poster": posters(b)["poster_180_260"], "category": b["category"]} for b in page_of(found, q)]}

	def hot_words(q):
		words = sorted(searches, key=lambda w: -searches[w])
		return {"data": [{"word": w} for w in page_of(words, q)]}

	def comment_list(q):
		return {"data": [{"content": c["content"], "nickname": c["nickname"], "create_time": c["create_time"],
			"avatar_url": "%s/avatar/%s.png" % (IMG_HOST, c["avatar_id"] or "0")}
			for c in page_of(comments_of(q.get("audio_id")), q)]}

	def comment_add(q):
		# the app URL-encodes the content itself before the query is encoded: undo that too
		content = unquote_plus(q.get("content", "")).strip()
		b = BOOKS.get(q.get("audio_id"))
		if not content or not b:
			return {"code": 404}
		comments.append({"audio_id": b["id"], "nickname": q.get("nickname", ""), "avatar_id": q.get("avatar_id", ""),
			"content": content, "create_time": time.strftime("%Y-%m-%d %H:%M:%S"), "seq": len(comments)})
		return {"code": 200}

	def ad_log(q):
		"""Counts the click and answers with the app's page (a redirect)."""
		a = next((a for a in DATA["apps"] if a["id"] == q.get("ad_id")), None) or next(
			(a for a in DATA["apps"] if a["app_id"] == q.get("app_id")), None)
		if not a:
			return {"code": 404}
		clicks[a["id"]] = clicks.get(a["id"], 0) + 1
		sys.stderr.write("ad click %s (%s): %d\n" % (a["id"], a["title"], clicks[a["id"]]))
		return a["url"]

	def apps(q):
		t = q.get("type_id")
		out = [{k: a[k] for k in ("id", "app_id", "type_id", "title", "pictrue")} for a in DATA["apps"] if not t or a["type_id"] == t]
		return {"data": page_of(out, q)}

	def check_update(q):
		v = lambda s: [num(x) for x in re.findall(r"\d+", s or "")]
		newest = DATA["version"]
		return {"data": {"upgrade": v(q.get("client_version")) < v(newest["newest"]), "version": newest["newest"],
			"download_url": newest["download_url"]}}

	def feedback(q):
		content = q.get("content", "").strip()
		if not content:
			return {"code": 404}
		feedback.append(dict(q, content=content, create_time=time.strftime("%Y-%m-%d %H:%M:%S")))
		return {"code": 200}


class Handler(BaseHTTPRequestHandler):
	def log_message(self, fmt_, *args):
		sys.stderr.write("%s %s\n" % (time.strftime("%H:%M:%S"), fmt_ % args))

	def do_GET(self):
		self.handle_any(b"")

	def do_CONNECT(self):
		self.send_response(200, "Connection established")
		self.end_headers()
		self.connection = TLS.wrap_socket(self.connection, server_side=True)
		self.rfile = self.connection.makefile("rb")
		self.wfile = self.connection.makefile("wb")
		self.close_connection = False

	def do_POST(self):
		self.handle_any(self.rfile.read(int(self.headers.get("Content-Length") or 0)))

	def handle_any(self, body):
		global last_request
		last_request = time.time()
		url = urlsplit(self.path)
		q = {k: v[0] for k, v in parse_qs(body.decode("utf-8", "replace"), keep_blank_values=True).items()}
		q.update({k: v[0] for k, v in parse_qs(url.query, keep_blank_values=True).items()})
		path = url.path.rstrip("/") or "/"
		if path in ROUTES:
			with lock:
				answer = getattr(Api, ROUTES[path])(q)
			if isinstance(answer, str):
				self.send_response(302)
				self.send_header("Location", answer)
				self.send_header("Content-Length", "0")
				return self.end_headers()
			return self.send(200, json.dumps(answer, ensure_ascii=False).encode(), "application/json;charset=utf-8")
		if path.endswith(".png"):
			return self.send(200, png(path), "image/png")
		if path in EPISODES:
			return self.audio(path)
		self.send(404, b'{"code":404}', "application/json")

	def audio(self, path):
		data = tone(path)
		rng = re.match(r"bytes=(\d*)-(\d*)$", self.headers.get("Range", ""))
		start, end = 0, len(data) - 1
		if rng and (rng.group(1) or rng.group(2)):
			if rng.group(1):
				start, end = int(rng.group(1)), min(int(rng.group(2) or end), end)
			else:
				start = max(0, len(data) - int(rng.group(2)))
			if start > end:
				self.send_response(416)
				self.send_header("Content-Range", "bytes */%d" % len(data))
				self.send_header("Content-Length", "0")
				return self.end_headers()
		if start == 0:
			with lock:
				plays[EPISODES[path]] = plays.get(EPISODES[path], 0) + 1
		self.send(206 if rng else 200, data[start:end + 1], "audio/x-wav",
			{"Content-Range": "bytes %d-%d/%d" % (start, end, len(data))} if rng else {})

	def send(self, code, body, ctype, headers={}):
		self.send_response(code)
		self.send_header("Content-Type", ctype)
		self.send_header("Content-Length", str(len(body)))
		self.send_header("Accept-Ranges", "bytes")
		for k, v in headers.items():
			self.send_header(k, v)
		self.end_headers()
		self.wfile.write(body)


def idle_watch(server):
	while time.time() - last_request < IDLE_SECONDS:
		time.sleep(5)
	sys.stderr.write("no request for %d s: exiting\n" % IDLE_SECONDS)
	server.shutdown()


if __name__ == "__main__":
	port = int(sys.argv[1])
	TLS = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
	TLS.load_cert_chain("/tmp/storyapp-stub-server-%d-cert.pem" % port, "/tmp/storyapp-stub-server-%d-key.pem" % port)
	sys.stderr = sys.stdout = open("/tmp/storyapp-stub-server-%d.log" % port, "a", buffering=1, encoding="utf-8")
	server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
	server.daemon_threads = True
	threading.Thread(target=idle_watch, args=(server,), daemon=True).start()
	sys.stderr.write("listening on 127.0.0.1:%d\n" % port)
	server.serve_forever()
