/*
 * Checks many small services handed out by one SystemServicesProvider through their visible
 * results: configuration values, device type, capabilities, thumbnail resizing of real images,
 * repeatable signing and stored token credentials.
 */
package com.torvolor.linux.arm;

import static org.junit.Assert.*;

import com.amazon.ebook.pl.service.DeviceCapability;
import com.amazon.ebook.pl.service.DynamicConfigService;
import com.amazon.ebook.pl.service.TokenAuthentication;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PlatformServicesTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	SystemServicesProvider p = new SystemServicesProvider();

	@Test public void dynamicConfig() {
		DynamicConfigService c = p.getDynamicConfigService();
		assertTrue(c.setDynamicConfigValue("sync.interval", "60"));
		assertEquals("60", c.getDynamicConfigValue("sync.interval"));
		// An unknown key reads as null; a null key is refused on set and reads as null.
		assertNull(c.getDynamicConfigValue("sync.never"));
		assertFalse(c.setDynamicConfigValue(null, "1"));
		assertNull(c.getDynamicConfigValue(null));
	}

	@Test public void deviceType() {
		p.getLab126Utils().setDeviceType("T42");
		assertEquals("T42", p.getLab126Utils().getDeviceType());
	}

	@Test(expected = IllegalArgumentException.class) public void perfModeNeedsName() {
		p.getPerfUtils().enablePerfMode(null);
	}

	@Test public void processUtils() {
		p.getProcessUtils().releaseFreedMemory();
		p.getProcessUtils().dumpHeapStats();
	}

	@Test public void metrics() {
		Map data = new HashMap();
		data.put("pages", "3");
		// Recording a metric with its data map must answer 0.
		assertEquals(0, p.getDeviceMetrics().recordDeviceMetric("reader", "open", "count", 1, data, 0, 0));
	}

	@Test public void deviceCapability() {
		DeviceCapability d = p.getDeviceCapability();
		// screen is available, of kind lcd at 300 dpi, while touch and camera are not.
		assertTrue(d.devcapIsAvailable("screen"));
		assertFalse(d.devcapIsAvailable("touch"));
		assertFalse(d.devcapIsAvailable("camera"));
		assertEquals("lcd", d.devcapGetString("screen", "kind"));
		assertEquals(300, d.devcapGetInt("screen", "dpi"));
		try {
			// Reading depth as an int must throw NumberFormatException rather than yield a
			// default.
			d.devcapGetInt("screen", "depth");
			fail();
		} catch (NumberFormatException e) {
		}
	}

	@Test public void thumbnail() throws Exception {
		File in = new File(tmp.getRoot(), "cover.png");
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", in);
		String out = p.getExtratorUtilities().resizeThumbnail(in.getPath(), 20, 10);
		// The resized copy goes beside the input with the size added before the extension:
		// cover.png at 20 by 10 becomes cover_20x10.png.
		assertEquals(new File(tmp.getRoot(), "cover_20x10.png").getPath(), out);
		BufferedImage img = ImageIO.read(new File(out));
		assertEquals(20, img.getWidth());
		assertEquals(10, img.getHeight());
		// A missing input yields null.
		assertNull(p.getExtratorUtilities().resizeThumbnail(tmp.getRoot() + "/none.png", 20, 10));
	}

	@Test public void dhaSigning() {
		byte[] a = p.getAmznDHA().signData("a".getBytes());
		// Signing the same bytes twice gives equal output, and different bytes give a different
		// signature.
		assertTrue(Arrays.equals(a, p.getAmznDHA().signData("a".getBytes())));
		assertFalse(Arrays.equals(a, p.getAmznDHA().signData("b".getBytes())));
		assertTrue(p.getAmznDHA().getPublicKey().length > 0);
		assertNotNull(p.getAmznDHA().getx509Certificates());
	}

	@Test public void tokenCredentials() {
		TokenAuthentication t = p.getTokenAuthentication();
		// Credentials are stored under token name T1 and read back as an array whose first entry
		// is the serial.
		assertEquals(0, t.saveDeviceCredentials("S1", "T1", "tok"));
		assertEquals("S1", t.getDeviceCredentials("T1")[0]);
		String d = t.getSignedDigest("x".getBytes(), "T1");
		assertEquals(d, t.getSignedDigest("x".getBytes(), "T1"));
		assertFalse(d.equals(t.getSignedDigest("y".getBytes(), "T1")));
		// Proxy headers carry the stored serial as x-device-serial.
		assertEquals("S1", t.getProxyHeaders("http://h/", "GET", null, "T1").get("x-device-serial"));
		t.removeCredentials("T1");
		// After removal, both the credential lookup and the digest answer null.
		assertNull(t.getDeviceCredentials("T1"));
		assertNull(t.getSignedDigest("x".getBytes(), "T1"));
	}
}
