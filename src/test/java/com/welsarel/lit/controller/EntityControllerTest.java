package com.welsarel.lit.controller;

import static com.welsarel.lit.RestEnv.*;
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.lorberen.lang.Time;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * EntityController on the sample entity 090 (notices, file table est_notice_file): keys,
 * rows and definitions, the multipart save with its stamps, sequence key and files, and the
 * /entities batch.
 */
public class EntityControllerTest {

	static final String B = "----rest-boundary";

	/** POST /api/entity as the multipart form the pages send; file: name and content, or null. */
	static JsonNode save(String[][] fields, String file, String content) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		StringBuilder s = new StringBuilder();
		for( String[] f : fields ) {
			s.append("--").append(B).append("\r\nContent-Disposition: form-data; name=\"").append(f[0]).append("\"\r\n\r\n").append(f[1]).append("\r\n");
		}
		if( file != null ) {
			s.append("--").append(B).append("\r\nContent-Disposition: form-data; name=\"file1\"; filename=\"").append(file)
					.append("\"\r\nContent-Type: text/plain\r\n\r\n").append(content).append("\r\n");
		}
		s.append("--").append(B).append("--\r\n");
		out.write(s.toString().getBytes(StandardCharsets.UTF_8));
		return json(call(MockMvcRequestBuilders.post("/api/entity").contentType("multipart/form-data; boundary=" + B).content(out.toByteArray())));
	}

	@Test
	public void keysRowsAndDefinitions() throws Exception {
		assertTrue(get("/entity/newkey").get("key").asText().length() > 0);
		assertTrue(get("/entity/090/newkey").get("key").asText().matches("N\\d{4}"));
		assertEquals("Welcome", get("/entity/rows/090").findValue("ntc_name").asText());
		// /entity/{id} reads the definition of entity id (entity 044).
		assertEquals("ecf_dept", get("/entity/024").get("ent_tab_master").asText());
	}

	@Test
	public void saveOpenAndDeleteWithSequenceStampsAndFiles() throws Exception {
		// Create: the key comes from the entity's sequence, the stamps from the session user.
		JsonNode st = save(new String[][] { { "var/ent_id", "090" }, { "var/act", "1" }, { "ntc_name", "Saved by REST" } }, "hello.txt", "hello file");
		assertEquals("000", st.get("errCd").asText());
		assertEquals("Saved.", st.get("msg").asText());
		String key = one("select ntc_id from est_notice where ntc_name = ?", "Saved by REST");
		assertTrue(key.matches("N\\d{4}"));
		assertEquals(Long.parseLong(key.substring(1)), Long.parseLong(one("select seq_no from efc_sequence where seq_id = ?", "090")));
		assertEquals("E0001", one("select ntc_reg_emp_id from est_notice where ntc_id = ?", key));
		assertEquals("D0001", one("select ntc_reg_dpt_id from est_notice where ntc_id = ?", key));
		assertTrue(one("select ntc_reg_dttm from est_notice where ntc_id = ?", key).startsWith(Time.cur_dt()));
		// The upload lands under file.path/yyyy/yyyymmdd, listed in the file table of the record.
		assertEquals("hello.txt", one("select att_orgname from est_notice_file where att_src_id = ?", key));
		File f = new File(one("select att_path from est_notice_file where att_src_id = ?", key), one("select att_filename from est_notice_file where att_src_id = ?", key));
		assertTrue(f.getPath().replace('\\', '/').startsWith("target/files/" + Time.cur_dt().substring(0, 4) + "/"));
		assertEquals("hello file", new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));

		// Modify (act 2): the record is opened by key; modifier stamps, registration kept.
		save(new String[][] { { "var/ent_id", "090" }, { "var/act", "2" }, { "var/key", key }, { "ntc_descr", "changed" } }, null, null);
		assertEquals("changed", one("select ntc_descr from est_notice where ntc_id = ?", key));
		assertEquals("Saved by REST", one("select ntc_name from est_notice where ntc_id = ?", key));
		assertEquals("E0001", one("select ntc_mod_emp_id from est_notice where ntc_id = ?", key));
		assertNotNull(one("select ntc_reg_dttm from est_notice where ntc_id = ?", key));

		// A refused extension saves nothing.
		st = save(new String[][] { { "var/ent_id", "090" }, { "var/act", "2" }, { "var/key", key } }, "run.exe", "x");
		assertEquals("999", st.get("errCd").asText());
		assertTrue(st.get("msg").asText().endsWith("[exe]"));
		assertEquals("1", one("select count(*) from est_notice_file where att_src_id = ?", key));

		// Delete (act 3) removes the record and its file rows.
		st = save(new String[][] { { "var/ent_id", "090" }, { "var/act", "3" }, { "var/key", key } }, null, null);
		assertEquals("Deleted.", st.get("msg").asText());
		assertNull(one("select ntc_id from est_notice where ntc_id = ?", key));
		assertEquals("0", one("select count(*) from est_notice_file where att_src_id = ?", key));
	}

	/** A record of a cached entity (024) leaves the cached rows when deleted. */
	@Test
	public void deleteLeavesTheCache() throws Exception {
		save(new String[][] { { "var/ent_id", "024" }, { "var/act", "1" }, { "dpt_id", "DC02" }, { "dpt_name", "Cached" } }, null, null);
		assertTrue(get("/entity/rows/024").toString().contains("DC02"));
		save(new String[][] { { "var/ent_id", "024" }, { "var/act", "3" }, { "var/key", "DC02" } }, null, null);
		assertNull(one("select dpt_id from ecf_dept where dpt_id = ?", "DC02"));
		assertFalse(get("/entity/rows/024").toString().contains("DC02"));
	}

	/** A save naming a control (var/ctl_id) runs its data update on the record. */
	@Test
	public void saveRunsTheNamedControl() throws Exception {
		try {
			save(new String[][] { { "var/ent_id", "101" }, { "var/act", "2" }, { "var/key", "SRM00001" }, { "var/ctl_id", "CTL00001" }, { "srm_req_title", "by REST" } }, null, null);
			assertEquals("by REST", one("select srm_req_title from eso_srm where srm_id = ?", "SRM00001"));
			assertEquals("TAS00002", one("select srm_tas_id from eso_srm where srm_id = ?", "SRM00001"));
			assertEquals("E0001", one("select srm_ass_emp_id from eso_srm where srm_id = ?", "SRM00001"));
		} finally {
			org.lorberen.slim.config.TestEnv.exec("update eso_srm set srm_req_title = '계정 요청', srm_tas_id = 'TAS00001', srm_ass_emp_id = 'sur03', srm_recv_dttm = null where srm_id = 'SRM00001'");
		}
	}

	@Test
	public void batchRowsFollowTheirStatus() throws Exception {
		String k1 = get("/entity/090/newkey").get("key").asText();
		String k2 = get("/entity/090/newkey").get("key").asText();
		JsonNode st = post("/entities", "{\"entId\":\"090\",\"rows\":[{\"id\":\"" + k1 + "\",\"status\":\"i\",\"ntc_name\":\"Batch 1\"},"
				+ "{\"id\":\"" + k2 + "\",\"status\":\"i\",\"ntc_name\":\"Batch 2\"}]}");
		assertEquals("000", st.get("errCd").asText());
		assertEquals("E0001", one("select ntc_reg_emp_id from est_notice where ntc_id = ?", k1));

		// u changes, d deletes, a row without status or a u row without id is skipped.
		post("/entities", "{\"entId\":\"090\",\"rows\":[{\"id\":\"" + k1 + "\",\"status\":\"u\",\"ntc_name\":\"Batch 1b\"},{\"status\":\"u\",\"ntc_name\":\"no id\"},"
				+ "{\"id\":\"" + k2 + "\",\"status\":\"d\"},{\"id\":\"N0001\",\"status\":\"\",\"ntc_name\":\"skipped\"}]}");
		assertEquals("Batch 1b", one("select ntc_name from est_notice where ntc_id = ?", k1));
		assertEquals("E0001", one("select ntc_mod_emp_id from est_notice where ntc_id = ?", k1));
		assertNull(one("select ntc_id from est_notice where ntc_id = ?", k2));
		assertEquals("Welcome", one("select ntc_name from est_notice where ntc_id = ?", "N0001"));
	}
}
