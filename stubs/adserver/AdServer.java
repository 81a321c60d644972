// Stand-in for the Adolf ad server, which can't be reached from here.
// It answers /v2/load/<type> with the first of its samples (samples/<type>-N.xml) whose campaign and
// creative are not capped by the request, else with a no-fill VAST; it serves media/ and answers
// every other link (tracking, speed test, web) with 200, printing each request it gets.
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class AdServer {
	private static final String NO_FILL = "<VAST><error/></VAST>";
	private static final List<String> TYPES = Arrays.asList("interstitial", "video", "interstitial_video", "playable", "panel");
	private static final File DIR = new File("stubs/adserver");

	// Every request line it got ("GET /track/interstitial-1/ad_loaded"), with the body after it if there was one
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private final HttpServer server;

	private AdServer(int _port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", _port), 0);
		server.createContext("/", this::handle);
	}

	public static AdServer start(int _port) throws IOException {
		AdServer _ad_server = new AdServer(_port);
		_ad_server.server.start();
		return _ad_server;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public String getUrl() {
		return "http://127.0.0.1:" + getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		AdServer _ad_server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
		System.out.println("Ad server at " + _ad_server.getUrl());
	}

	private void handle(HttpExchange _exchange) throws IOException {
		String _body = new String(_exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String _line = _exchange.getRequestMethod() + " " + _exchange.getRequestURI();
		if (!_body.isEmpty()) {
			_line += " " + _body;
		}
		requests.add(_line);
		System.out.println(_line);
		System.out.flush();

		String _path = _exchange.getRequestURI().getPath();
		try {
			if (_path.startsWith("/v2/load/")) {
				String _type = _path.substring("/v2/load/".length());
				if (!TYPES.contains(_type)) {
					send(_exchange, 404, "text/plain", "unknown ad type".getBytes(StandardCharsets.UTF_8));
					return;
				}
				send(_exchange, 200, "text/xml; charset=UTF-8", loadAd(_type, _exchange.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8));
			} else if (_path.startsWith("/media/")) {
				File _file = new File(DIR, "media/" + new File(_path).getName());
				if (_file.isFile()) {
					send(_exchange, 200, "application/octet-stream", Files.readAllBytes(_file.toPath()));
				} else {
					send(_exchange, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
				}
			} else if (_path.equals("/speedtest")) {
				sendSpeedTest(_exchange, Files.readAllBytes(new File(DIR, "media/speedtest.bin").toPath()));
			} else {
				send(_exchange, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception _e) {
			System.out.println("error " + _e);
			send(_exchange, 500, "text/plain", String.valueOf(_e).getBytes(StandardCharsets.UTF_8));
		}
	}

	// The first sample of the type whose campaign and creative are in neither capping list, else no fill
	private String loadAd(String _type, String _query) throws Exception {
		Set<String> _capped_campaigns = getIdList(_query, "ad_campaign_ids");
		Set<String> _capped_creatives = getIdList(_query, "ad_creative_ids");
		for (int i = 1; ; i++) {
			File _sample = new File(DIR, "samples/" + _type + "-" + i + ".xml");
			if (!_sample.isFile()) {
				return NO_FILL;
			}
			Document _document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(_sample);
			String _campaign_id = _document.getElementsByTagName("AdCampaignId").item(0).getTextContent().trim();
			String _creative_id = _document.getElementsByTagName("AdCreativeId").item(0).getTextContent().trim();
			if (!_capped_campaigns.contains(_campaign_id) && !_capped_creatives.contains(_creative_id)) {
				return new String(Files.readAllBytes(_sample.toPath()), StandardCharsets.UTF_8).replace("{server}", getUrl());
			}
		}
	}

	// Capping writes "&ad_campaign_ids=12;34;": ids each followed by ';'
	private static Set<String> getIdList(String _query, String _name) {
		Set<String> _ids = new HashSet<String>();
		if (_query == null) {
			return _ids;
		}
		for (String _parameter : _query.split("&")) {
			if (_parameter.startsWith(_name + "=")) {
				for (String _id : URLDecoder.decode(_parameter.substring(_name.length() + 1), StandardCharsets.UTF_8).split(";")) {
					if (!_id.trim().isEmpty()) {
						_ids.add(_id.trim());
					}
				}
			}
		}
		return _ids;
	}

	// A local read takes no measurable time: the second half comes 20 ms after the first, so the
	// client measures at most about 5000 kB/s for the 100 kB test (InLine size="102400")
	private static void sendSpeedTest(HttpExchange _exchange, byte[] _bytes) throws IOException, InterruptedException {
		_exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
		_exchange.sendResponseHeaders(200, _bytes.length);
		OutputStream _out = _exchange.getResponseBody();
		_out.write(_bytes, 0, _bytes.length / 2);
		_out.flush();
		Thread.sleep(20);
		_out.write(_bytes, _bytes.length / 2, _bytes.length - _bytes.length / 2);
		_out.close();
	}

	private static void send(HttpExchange _exchange, int _code, String _content_type, byte[] _bytes) throws IOException {
		_exchange.getResponseHeaders().set("Content-Type", _content_type);
		_exchange.sendResponseHeaders(_code, _bytes.length);
		OutputStream _out = _exchange.getResponseBody();
		_out.write(_bytes);
		_out.close();
	}
}
