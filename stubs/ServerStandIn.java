// Stand-in for the app's web server (add.php, list.php) and for Kik's profile pages (/u/<user>) and pictures (pic/<name>.png).
// Start: java stubs/ServerStandIn.java [port] [banned names or MAC addresses...]; it keeps who is added in memory.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class ServerStandIn {

	private final List<Map<String, String>> people = new ArrayList<>();
	private final List<String> banned;
	private final HttpServer server;
	private final String base;

	public ServerStandIn(int port, String... banned) throws IOException
	{
		this.banned = Arrays.asList(banned);
		base = "http://localhost:" + port + "/";
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static void main(String[] args) throws IOException
	{
		new ServerStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8080, Arrays.copyOfRange(args, Math.min(1, args.length), args.length));
	}

	public void stop()
	{
		server.stop(0);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException
	{
		String path = exchange.getRequestURI().getPath();
		Map<String, String> form = new HashMap<>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), "UTF-8").split("&"))
		{
			String[] kv = pair.split("=", 2);
			form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
		byte[] body;
		if (path.equals("/add.php"))
		{
			body = add(form).getBytes("UTF-8");
		}
		else if (path.equals("/list.php"))
		{
			body = list(form).getBytes("UTF-8");
		}
		else if (path.startsWith("/u/"))
		{
			body = (find(path.substring(3)) != null ? "<html><head><meta property=\"og:image\" content=\"" + base + "pic/" + path.substring(3) + ".png\"/></head></html>" : "<html><head><meta name=\"generator\" value=\"\"/></head></html>").getBytes("UTF-8");
		}
		else if (path.startsWith("/pic/") && path.endsWith(".png"))
		{
			BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
			for (int i = 0; i < 256; i++)
			{
				image.setRGB(i % 16, i / 16, path.hashCode());
			}
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(image, "png", png);
			body = png.toByteArray();
		}
		else
		{
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	private Map<String, String> find(String user)
	{
		for (Map<String, String> person : people)
		{
			if (person.get("user").equals(user))
			{
				return person;
			}
		}
		return null;
	}

	private String add(Map<String, String> form)
	{
		if (banned.contains(form.get("user")) || banned.contains(form.get("macadress")))
		{
			return "502";
		}
		if (find(form.get("user")) != null)
		{
			return "501";
		}
		form.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		people.add(0, form);
		return "200";
	}

	private String list(Map<String, String> filter)
	{
		List<Map<String, String>> found = new ArrayList<>();
		for (Map<String, String> person : people)
		{
			int age = Integer.parseInt(person.get("age"));
			boolean interest = false;
			for (String key : new String[] {"int1", "int2", "int3"})
			{
				interest |= "1".equals(filter.get(key)) && "1".equals(person.get(key));
			}
			if (person.get("gend").equals(filter.get("gend")) && Integer.parseInt(filter.get("min")) <= age && age <= Integer.parseInt(filter.get("max")) && interest)
			{
				found.add(person);
			}
		}
		found.sort(Comparator.comparing((Map<String, String> person) -> person.get("premium").equals("1")).reversed().thenComparing(person -> -Long.parseLong(person.get("timestamp"))));
		StringBuilder json = new StringBuilder("[");
		for (Map<String, String> person : found)
		{
			json.append(json.length() > 1 ? "," : "").append("{");
			for (String key : new String[] {"user", "desc", "gend", "cc"})
			{
				json.append(quote(key)).append(":").append(quote(person.get(key))).append(",");
			}
			for (String key : new String[] {"age", "timestamp", "int1", "int2", "int3"})
			{
				json.append(quote(key)).append(":").append(Long.parseLong(person.get(key))).append(",");
			}
			json.append("\"premium\":").append(person.get("premium").equals("1") ? 1 : 0).append("}");
		}
		return json.append("]").toString();
	}

	private static String quote(String text)
	{
		StringBuilder quoted = new StringBuilder("\"");
		for (char c : (text == null ? "" : text).toCharArray())
		{
			quoted.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		}
		return quoted.append("\"").toString();
	}
}
