/*
 * Stand-in for the camera: a UPnP MediaServer on the served stack, on 127.0.0.1 only. Its
 * ContentDirectory's Browse lists the files of one folder as DIDL-Lite (with a JPEG thumbnail
 * made from each image), its HTTP server serves those files and honours "Range: bytes=N-", and
 * stop() says byebye. It is not the camera's firmware, only enough of a MediaServer for the app.
 */
package standin;

import org.cybergarage.http.HTTPRequest;
import org.cybergarage.http.HTTPResponse;
import org.cybergarage.net.HostInterface;
import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.control.ActionListener;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

public class CameraMediaServer extends Device implements ActionListener {

	public static final String CDS = "urn:schemas-upnp-org:service:ContentDirectory:1";
	public static final String CMS = "urn:schemas-upnp-org:service:ConnectionManager:1";
	private static final int PORT = 4004;

	private static final String DESCRIPTION = "<?xml version=\"1.0\"?>"
			+ "<root xmlns=\"urn:schemas-upnp-org:device-1-0\"><specVersion><major>1</major><minor>0</minor></specVersion>"
			+ "<device><deviceType>urn:schemas-upnp-org:device:MediaServer:1</deviceType>"
			+ "<friendlyName>Camera</friendlyName><manufacturer>stand-in</manufacturer><modelName>Camera</modelName>"
			+ "<UDN>uuid:camera-stand-in-0001</UDN><serviceList>"
			+ service(CDS, "ContentDirectory", "cds") + service(CMS, "ConnectionManager", "cms")
			+ "</serviceList></device></root>";

	private static final String CDS_SCPD = scpd(
			"<action><name>Browse</name><argumentList>"
			+ arg("ObjectID", "in", "A_ARG_TYPE_ObjectID") + arg("BrowseFlag", "in", "A_ARG_TYPE_BrowseFlag")
			+ arg("Filter", "in", "A_ARG_TYPE_Filter") + arg("StartingIndex", "in", "A_ARG_TYPE_Index")
			+ arg("RequestedCount", "in", "A_ARG_TYPE_Count") + arg("SortCriteria", "in", "A_ARG_TYPE_SortCriteria")
			+ arg("Result", "out", "A_ARG_TYPE_Result") + arg("NumberReturned", "out", "A_ARG_TYPE_Count")
			+ arg("TotalMatches", "out", "A_ARG_TYPE_Count") + arg("UpdateID", "out", "A_ARG_TYPE_UpdateID")
			+ "</argumentList></action>",
			var("A_ARG_TYPE_ObjectID", "string") + var("A_ARG_TYPE_BrowseFlag", "string")
			+ var("A_ARG_TYPE_Filter", "string") + var("A_ARG_TYPE_Index", "ui4") + var("A_ARG_TYPE_Count", "ui4")
			+ var("A_ARG_TYPE_SortCriteria", "string") + var("A_ARG_TYPE_Result", "string")
			+ var("A_ARG_TYPE_UpdateID", "ui4"));

	private static final String CMS_SCPD = scpd(
			"<action><name>GetProtocolInfo</name><argumentList>"
			+ arg("Source", "out", "SourceProtocolInfo") + arg("Sink", "out", "SinkProtocolInfo")
			+ "</argumentList></action>",
			var("SourceProtocolInfo", "string") + var("SinkProtocolInfo", "string"));

	private final File mFolder;

	public CameraMediaServer(File folder) throws Exception {
		mFolder = folder;
		Loopback.check();
		loadDescription(DESCRIPTION);
		getService(CDS).loadSCPD(CDS_SCPD);
		getService(CMS).loadSCPD(CMS_SCPD);
		setHTTPPort(PORT);
		setLeaseTime(60);
		setActionListener(this);
	}

	private static String service(String type, String id, String path) {
		return "<service><serviceType>" + type + "</serviceType><serviceId>urn:upnp-org:serviceId:" + id
				+ "</serviceId><SCPDURL>/" + path + ".xml</SCPDURL><controlURL>/" + path
				+ "/control</controlURL><eventSubURL>/" + path + "/event</eventSubURL></service>";
	}

	private static String scpd(String actions, String vars) {
		return "<?xml version=\"1.0\"?><scpd xmlns=\"urn:schemas-upnp-org:service-1-0\">"
				+ "<specVersion><major>1</major><minor>0</minor></specVersion><actionList>" + actions
				+ "</actionList><serviceStateTable>" + vars + "</serviceStateTable></scpd>";
	}

	private static String arg(String name, String dir, String var) {
		return "<argument><name>" + name + "</name><direction>" + dir + "</direction><relatedStateVariable>" + var
				+ "</relatedStateVariable></argument>";
	}

	private static String var(String name, String type) {
		return "<stateVariable sendEvents=\"no\"><name>" + name + "</name><dataType>" + type + "</dataType></stateVariable>";
	}

	/**
	 * Only Browse is handled. GetProtocolInfo, though declared in the ConnectionManager
	 * description, gets false here, while a UPnP MediaServer answers it. Browse reads only
	 * ObjectID, so BrowseMetadata is served like BrowseDirectChildren, and StartingIndex and
	 * RequestedCount are ignored. Every call returns all children, with NumberReturned and
	 * TotalMatches both equal to the folder's entry count.
	 */
	public boolean actionControlReceived(Action action) {
		if (!"Browse".equals(action.getName())) {
			return false;
		}
		String id = action.getArgumentValue("ObjectID");
		File dir = "0".equals(id) ? mFolder : new File(mFolder, id);
		File[] files = dir.listFiles();
		if (files == null || !dir.getAbsolutePath().startsWith(mFolder.getAbsolutePath())) {
			action.setStatus(701, "No such object");
			return false;
		}
		Arrays.sort(files);
		StringBuilder didl = new StringBuilder("<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\""
				+ " xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">");
		for (File f : files) {
			String child = ("0".equals(id) ? "" : id + "/") + f.getName();
			if (f.isDirectory()) {
				didl.append("<container id=\"").append(xml(child)).append("\" parentID=\"").append(xml(id))
						.append("\" restricted=\"1\"><dc:title>").append(xml(f.getName()))
						.append("</dc:title><upnp:class>object.container</upnp:class></container>");
				continue;
			}
			String mime = mime(f);
			didl.append("<item id=\"").append(xml(child)).append("\" parentID=\"").append(xml(id))
					.append("\" restricted=\"1\"><dc:title>").append(xml(f.getName())).append("</dc:title><upnp:class>")
					.append(mime.startsWith("video") ? "object.item.videoItem" : "object.item.imageItem.photo")
					.append("</upnp:class><res protocolInfo=\"http-get:*:").append(mime).append(":*\" size=\"")
					.append(f.length()).append("\">").append(xml(url("files", child))).append("</res>");
			if (mime.startsWith("image")) {
				didl.append("<res protocolInfo=\"http-get:*:image/jpeg:DLNA.ORG_PN=JPEG_TN\">")
						.append(xml(url("thumbs", child))).append("</res>");
			}
			didl.append("</item>");
		}
		didl.append("</DIDL-Lite>");
		action.setArgumentValue("Result", didl.toString());
		action.setArgumentValue("NumberReturned", files.length);
		action.setArgumentValue("TotalMatches", files.length);
		action.setArgumentValue("UpdateID", 1);
		return true;
	}

	private static String mime(File f) {
		String name = f.getName().toLowerCase();
		if (name.endsWith(".mp4")) {
			return "video/mp4";
		}
		return name.endsWith(".png") ? "image/png" : "image/jpeg";
	}

	private String url(String kind, String child) {
		try {
			return "http://" + HostInterface.getInterface() + ":" + PORT + "/" + kind + "/"
					+ URLEncoder.encode(child, "UTF-8").replace("+", "%20").replace("%2F", "/");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	@Override
	public void httpRequestRecieved(HTTPRequest req) {
		String uri = req.getURI();
		boolean thumb = uri.startsWith("/thumbs/");
		if (!thumb && !uri.startsWith("/files/")) {
			super.httpRequestRecieved(req);
			return;
		}
		HTTPResponse res = new HTTPResponse();
		try {
			File f = new File(mFolder, URLDecoder.decode(uri.substring(uri.indexOf('/', 1) + 1), "UTF-8"));
			byte[] content = thumb ? thumbnail(f) : Files.readAllBytes(f.toPath());
			// The stack slices the content only for "bytes N-M".
			String range = req.getHeaderValue("Range");
			if (range != null && range.matches("bytes=\\d+-")) {
				req.setHeader("Range", "bytes " + range.substring(6) + (content.length - 1));
			}
			res.setStatusCode(200);
			res.setContentType(thumb ? "image/jpeg" : mime(f));
			res.setContent(content);
		} catch (IOException e) {
			res.setStatusCode(404);
		}
		req.post(res);
	}

	private static byte[] thumbnail(File f) throws IOException {
		BufferedImage image = ImageIO.read(f);
		if (image == null) {
			throw new IOException("not an image: " + f);
		}
		int w = 160, h = Math.max(1, image.getHeight() * 160 / image.getWidth());
		BufferedImage small = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = small.createGraphics();
		g.drawImage(image, 0, 0, w, h, null);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(small, "jpg", out);
		return out.toByteArray();
	}

	// Says byebye, then stops the stack's servers and wakes its sleeping threads so they end.
	@Override
	public boolean stop() {
		byebye();
		boolean stopped = super.stop();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			for (StackTraceElement e : t.getStackTrace()) {
				if (e.getClassName().startsWith("org.cybergarage.upnp.device.Advertiser")) {
					t.interrupt();
				}
			}
		}
		return stopped;
	}

	public static List<String> sample(File folder) throws IOException {
		folder.mkdirs();
		String[] names = { "DSC_0001.JPG", "DSC_0002.JPG", "MOV_0003.MP4" };
		int[] colours = { 0xd32f2f, 0x1976d2, 0 };
		for (int i = 0; i < 2; i++) {
			BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			g.setColor(new java.awt.Color(colours[i]));
			g.fillRect(0, 0, 320, 240);
			g.dispose();
			ImageIO.write(image, "jpg", new File(folder, names[i]));
		}
		byte[] movie = new byte[300 * 1024];
		new java.util.Random(3).nextBytes(movie);
		Files.write(new File(folder, names[2]).toPath(), movie);
		return Arrays.asList(names);
	}
}
