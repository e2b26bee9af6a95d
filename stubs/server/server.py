#!/usr/bin/env python3
"""Stand-in for the backend hosts the app calls (all https://*.example), one process on 127.0.0.1:443.

- Account host (pt.service-two.example/wjdsdk, sdk.service-one.example): a plain sign-in service for
  UserProxy's JSON posts, answered {"RES":0,"MSG":{...},"ERR":""} or {"RES":<code>,"MSG":"","ERR":<text>}.
  It keeps accounts, tokens and the codes it "sent" in memory; a code is logged and readable at
  GET /stub/last-code?phone=... . GET .../sdk/pay/v2.jump answers a small page naming the order.
- Attribution host (didreport_domain) /api/attribution/*: records each report, {"code":0,"message":"ok"}.
- Data host POST /api/event: records each event, {"code":0}.
- Every other request: files from stubs/server/files/<host>/<path> (a PUT stores a replacement until
  /stub/reset); missing *.png/*.jpg are made as solid-colour PNGs, missing *.zip as small zips.
- Tests: GET /stub/records?path=<path> lists what each request to that path carried (JSON body,
  form, or query parameters); GET or DELETE /stub/reset clears records and PUT files.
Usage: server.py <dir holding stub.pem>  (start.sh makes the certificate and starts this).
"""
import hashlib, html, io, json, mimetypes, os, random, re, secrets, ssl, struct, sys, threading, zipfile, zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, urlsplit

FILES = os.path.join(os.path.dirname(os.path.abspath(__file__)), 'files')
ACCOUNT_HOSTS = ('pt.service-two.example', 'sdk.service-one.example')
# Texts of com.daltedex.network.error.ResultCode for the codes this service answers with.
ERRORS = {6: '用户不存在,请检查账号是否正确6', 16: '帐号已被激活', 27: '客户端上传参数错误',
          807: '账号已绑定手机号码', 809: '短信发送失败', 810: '短信验证已过期,请重新获取810',
          811: '短信验证码错误,请重新输入811', 812: '绑定手机操作失败', 813: '账号未绑定手机号码',
          816: '登录账号已过期,请重新登录'}
mimetypes.add_type('application/vnd.android.package-archive', '.apk')

lock = threading.Lock()
records = {}    # path -> [what each request carried]
puts = {}       # (host, path) -> bytes stored by PUT
codes = {}      # phone -> last code sent to it
accounts = {}   # account name -> account
tokens = {}     # AccessToken -> account name
temps = {}      # temp_token of a phone change -> (account name, new phone)


class Fail(Exception):
    pass


def need(cond, res):
    if not cond:
        raise Fail(res)


def log(msg):
    print(msg, file=sys.stderr, flush=True)


def ok(msg=''):
    return {'RES': 0, 'MSG': msg, 'ERR': ''}


def new_account(name, phone=''):
    a = {'id': 10001 + len(accounts), 'name': name, 'phone': phone, 'active': False,
         'token': secrets.token_hex(16), 'full_name': '', 'identity': ''}
    accounts[name] = a
    tokens[a['token']] = name
    return a


def by_phone(phone):
    return next((a for a in accounts.values() if phone and a['phone'] == phone), None)


def acct(b, key='AccessToken'):
    """The account a call is for: by its AccessToken, or, where the SDK puts the token (or a name)
    in AccountName, by token or account name."""
    v = b.get(key) or ''
    a = accounts.get(tokens.get(v)) or (accounts.get(v) if key != 'AccessToken' else None)
    need(a, 816 if key == 'AccessToken' else 6)
    return a


def send_code(phone):
    need(re.fullmatch(r'1\d{10}', phone or ''), 809)
    codes[phone] = '%06d' % random.SystemRandom().randrange(10 ** 6)
    log('code %s sent to %s' % (codes[phone], phone))
    return ok()


def check_code(phone, code):
    need(phone and code and codes.get(phone) == str(code), 811)
    del codes[phone]


def login(a, data_object):
    data = {'AccountName': a['name'], 'Active': a['active'], 'Phone': a['phone']}
    return ok({'AccessToken': a['token'], 'UserId': a['id'], 'AccountName': a['name'],
               'Data': data if data_object else a['active']})


def real_name(a, b):
    need(b.get('FullName') and b.get('Identity'), 27)
    a['full_name'], a['identity'] = b['FullName'], b['Identity']
    return ok({'ResultId': a['id']})


def account_call(p, b):
    """Answers UserProxy's calls; p is the path below /wjdsdk, b the posted JSON."""
    if p == '/sdk/MeXg2bp':
        return send_code(b.get('MobileStr'))
    if p == '/sdk/v2/captcha.login':
        phone = b.get('Phone') or ''
        check_code(phone, b.get('Captcha'))
        return login(by_phone(phone) or new_account(phone, phone), False)
    if p == '/sdk/v2/token.login':
        return login(acct(b), False)
    if p == '/sdk/v2/guest.login':
        name = b.get('GuestAccountName') or ''
        need(name, 27)
        return login(accounts.get(name) or new_account(name), True)
    if p == '/sdk/v2/wechat.login':
        need(b.get('OpenID'), 27)
        name = 'wx_' + b['OpenID']
        return login(accounts.get(name) or new_account(name), True)
    if p == '/sdk/gAAtc1e':  # activation: the SDK sends the token as AccountName, the code as CDK
        a = acct(b, 'AccountName')
        need(b.get('CDK'), 27)
        need(not a['active'], 16)
        a['active'] = True
        return ok({'AccountName': a['name'], 'Active': True})
    if p == '/sdk/checkoutpaylimit':  # auth info: ResultId is 0 until the account is real-named
        a = acct(b, 'AccountName')
        return ok({'ResultId': a['id'] if a['identity'] else 0, 'Phone': a['phone']})
    if p == '/sdk/binduseridentity':
        return real_name(acct(b), b)
    if p in ('/sdk/sendbindidentitymsg', '/sdk/v2/send/modify/phone/sms', '/sdk/v2/send/ubp/vc/sms'):
        a = acct(b, 'AccountName') if p == '/sdk/sendbindidentitymsg' else acct(b)
        need(a['phone'], 813)
        return send_code(a['phone'])
    if p == '/sdk/binduseridentityv2':
        a = acct(b)
        check_code(a['phone'], b.get('MobileMsg'))
        return real_name(a, b)
    if p == '/sdk/chkmobile.jump':
        acct(b, 'AccountName')
        return send_code(b.get('MobileNumber'))
    if p in ('/sdk/bindmobile.jump', '/sdk/bindidentityphone'):
        a = acct(b) if 'AccessToken' in b else acct(b, 'AccountName')
        phone = b.get('MobileNumber') or ''
        need(p == '/sdk/bindmobile.jump' or (b.get('FullName') and b.get('Identity')), 27)
        need(by_phone(phone) in (None, a), 812)
        check_code(phone, b.get('MobileMsg'))
        a['phone'] = phone
        return real_name(a, b) if p == '/sdk/bindidentityphone' else ok({'Phone': phone})
    if p == '/sdk/v2/verify/modify/phone/sms':  # the code went to the phone bound now
        a = acct(b)
        new = b.get('NewLoginPhone') or ''
        need(re.fullmatch(r'1\d{10}', new) and by_phone(new) in (None, a), 812)
        check_code(a['phone'], b.get('VerificationCode'))
        temp = secrets.token_hex(8)
        temps[temp] = (a['name'], new)
        return ok({'temp_token': temp, 'target_account_id': a['id'], 'ciphertext': new[:3] + '****' + new[-4:]})
    if p == '/sdk/v2/modify/phone':
        a = acct(b)
        need(temps.pop(b.get('TempToken'), None) == (a['name'], b.get('NewLoginPhone')), 810)
        a['phone'] = b['NewLoginPhone']
        return ok({'AccessToken': a['token']})
    if p == '/sdk/v2/send/abp/vc/sms':
        need(not acct(b)['phone'], 807)
        return send_code(b.get('PhoneNumber'))
    if p == '/sdk/v2/bind/account/with/phone':
        a = acct(b)
        phone = b.get('PhoneNumber') or ''
        need(not a['phone'], 807)
        need(by_phone(phone) is None, 812)
        check_code(phone, b.get('VerificationCode'))
        a['phone'] = phone
        return ok({'PhoneNumber': phone})
    if p == '/sdk/v2/query/account/bound/phone':
        a = acct(b)
        need(a['phone'], 813)
        return ok({'PhoneNumber': a['phone']})
    if p == '/sdk/v2/unbind/account/with/phone':
        a = acct(b)
        need(a['phone'], 813)
        check_code(a['phone'], b.get('VerificationCode'))
        a['phone'] = ''
        return ok()
    return None


def png(path, w=16, h=16):
    rgb = hashlib.md5(path.encode()).digest()[:3]
    chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
    rows = b''.join(b'\0' + rgb * w for _ in range(h))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(rows)) + chunk(b'IEND', b''))


def make_zip(path):
    buf = io.BytesIO()
    with zipfile.ZipFile(buf, 'w') as z:
        z.writestr('README.txt', 'stand-in archive for %s\n' % path)
    return buf.getvalue()


def read_file(host, path):
    if path.endswith('/'):
        path += 'index.html'
    root = os.path.join(FILES, host)
    full = os.path.normpath(os.path.join(root, path.lstrip('/')))
    if full.startswith(root + os.sep) and os.path.isfile(full):
        with open(full, 'rb') as f:
            return f.read()
    return None


def parse_body(raw, ctype):
    text = raw.decode('utf-8', 'replace')
    try:
        return json.loads(text)
    except ValueError:
        return dict(parse_qsl(text, keep_blank_values=True)) if 'urlencoded' in ctype else text


def norm(path):
    return re.sub('/+', '/', path)


class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'

    def setup(self):
        self.request.settimeout(30)
        self.request.do_handshake()
        super().setup()

    def send(self, status, data, ctype='application/json; charset=utf-8'):
        if not isinstance(data, bytes):
            data = json.dumps(data).encode()
        self.send_response(status)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        host = (self.headers.get('Host') or '').split(':')[0].lower()
        url = urlsplit(self.path)
        path = norm(url.path)
        query = dict(parse_qsl(url.query, keep_blank_values=True))
        raw = self.rfile.read(int(self.headers.get('Content-Length') or 0))
        if path.startswith('/stub/'):
            return self.stub(path, query)
        if self.command == 'PUT':
            with lock:
                puts[(host, path)] = raw
            return self.send(201, {'stored': len(raw)})
        body = parse_body(raw, self.headers.get('Content-Type', '')) if raw else query
        with lock:
            records.setdefault(path, []).append(body)
        if host in ACCOUNT_HOSTS:
            sub = path[len('/wjdsdk'):] if path.startswith('/wjdsdk/') else path
            if sub == '/sdk/pay/v2.jump':
                items = ''.join('<li>%s: %s</li>' % (html.escape(k), html.escape(v)) for k, v in query.items())
                return self.send(200, ('<html><body><h1>Pay</h1><ul>%s</ul></body></html>' % items).encode(),
                                 'text/html; charset=utf-8')
            try:
                with lock:
                    answer = account_call(sub, body if isinstance(body, dict) else {})
            except Fail as e:
                answer = {'RES': e.args[0], 'MSG': '', 'ERR': ERRORS[e.args[0]]}
            log('%s -> %s' % (sub, json.dumps(answer, ensure_ascii=False)))
            return self.send(200, answer) if answer else self.send(404, {'error': 'no such call'})
        if path.startswith('/api/attribution/'):
            return self.send(200, {'code': 0, 'message': 'ok'})
        if host == 'data.example' and path == '/api/event':
            return self.send(200, {'code': 0})
        self.static(host, path)

    do_POST = do_PUT = do_DELETE = do_GET

    def static(self, host, path):
        with lock:
            data = puts.get((host, path))
        data = data if data is not None else read_file(host, path)
        path = path + 'index.html' if path.endswith('/') else path
        ext = os.path.splitext(path)[1].lower()
        if data is None and host == 'config.example':  # the same config for every channel folder
            data = read_file(host, '/conf/' + path.rsplit('/', 1)[-1])
        if data is None and host == 'h5.example' and ext in ('', '.html'):  # the page's routes
            data, path = read_file(host, '/'), '/index.html'
        if data is None and ext in ('.png', '.jpg', '.jpeg'):
            return self.send(200, png(path), 'image/png')
        if data is None and ext == '.zip':
            data = make_zip(path)
        if data is None:
            return self.send(404, {'error': 'not found'})
        self.send(200, data, mimetypes.guess_type(path)[0] or 'application/octet-stream')

    def stub(self, path, query):
        with lock:
            if path == '/stub/records':
                return self.send(200, records.get(norm(query.get('path', '')), []))
            if path == '/stub/reset':
                records.clear()
                puts.clear()
                return self.send(200, {'code': 0})
            if path == '/stub/last-code' and query.get('phone') in codes:
                return self.send(200, {'phone': query['phone'], 'code': codes[query['phone']]})
        self.send(404, {'error': 'not found'})


def main():
    out = sys.argv[1]
    server = ThreadingHTTPServer(('127.0.0.1', 443), Handler)
    ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    ctx.load_cert_chain(os.path.join(out, 'stub.pem'))
    server.socket = ctx.wrap_socket(server.socket, server_side=True, do_handshake_on_connect=False)
    with open(os.path.join(out, 'server.pid'), 'w') as f:
        f.write(str(os.getpid()))
    log('stand-in server on 127.0.0.1:443')
    server.serve_forever()


if __name__ == '__main__':
    main()
