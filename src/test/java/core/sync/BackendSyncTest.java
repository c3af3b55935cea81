package core.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elledor.app.Surveys.brSurveys;
import com.elledor.app.Users.beUser;
import com.elledor.app.Users.brUsers;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import core.dataaccess.Connection;
import core.general.Registry;
import core.general.enumAWSRepositories;
import core.gps.GpsAgent;
import core.security.Encryption;
import stubs.server.BackendStandIn;

/** The app's sync jobs through its own classes against the backend stand-in (stubs/server) on a free loopback port. */
@RunWith(RobolectricTestRunner.class)
public class BackendSyncTest {

    private BackendStandIn server;
    private String deviceID;
    private beUser user;

    @Before
    public void startStandIn() throws Exception {
        server = new BackendStandIn(Paths.get("stubs/server/seed.json")).start(0, 0);
        Registry.GetInstance().coreAppInfo.SetRestUrl("http://127.0.0.1:" + server.port() + "/");
    }

    @After
    public void stopStandIn() {
        server.stop();
    }

    /** What Login does on a remote sign-in: E1, the DeviceID, the Users row, then the local check. */
    private beApiResponse signIn(String login, String password) throws Exception {
        Registry reg = Registry.GetInstance();
        String passwordEnc = new Encryption().Encrypt(password);
        beApiResponse response = new brUsers().Authenticate_Remotely(reg.GetDeviceIdentification(), "unique-did-1", login, passwordEnc, true, "en", 1, "{}");
        if (response.Code != beApiResponse.enumResponseCode.Ok)
            return response;
        String xml = response.Data.toString();
        deviceID = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes()))
                .getDocumentElement().getElementsByTagName("DeviceID").item(0).getTextContent();
        reg.SetDeviceIdentification(deviceID);
        assertTrue(new DataProcessor(deviceID, -1, xml).ProcessData());
        user = new brUsers().Authenticate_Locally(login, passwordEnc);
        reg.SetAttribute("UserID", user.UserID);
        reg.SetAttribute("CompanyID", user.CompanyID);
        reg.SetAttribute("Token", user.Token);
        return response;
    }

    private SyncAgent signInAndFirstSync() throws Exception {
        signIn("tom", "tech123");
        SyncAgent agent = new SyncAgent();
        agent.Connected();
        assertEquals(beApiResponse.enumResponseCode.Ok, agent.SyncNow(true).Code);
        return agent;
    }

    private static String scalar(String sql, String... args) throws Exception {
        SQLiteDatabase db = new Connection().GetConnection();
        try (Cursor c = db.rawQuery(sql, args)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private static void exec(String sql, Object... args) throws Exception {
        new Connection().GetConnection().execSQL(sql, args);
    }

    @Test
    public void remoteSignInRegistersTheDeviceAndStoresTheUser() throws Exception {
        assertEquals(beApiResponse.enumResponseCode.CredentialsInvalid, signIn("tom", "wrong").Code);

        assertEquals(beApiResponse.enumResponseCode.Ok, signIn("tom", "tech123").Code);
        assertNotNull(user);
        assertEquals("tkn-tom-9d03be", user.Token);
        assertEquals(deviceID, Registry.GetInstance().GetDeviceIdentification());

        // No server: the call reports ConnectionError instead of throwing.
        server.stop();
        assertEquals(beApiResponse.enumResponseCode.ConnectionError, signIn("tom", "tech123").Code);
    }

    @Test
    public void firstSynchronizationDownloadsEverythingInPagesAndAcknowledgesIt() throws Exception {
        signInAndFirstSync();

        assertEquals("2", scalar("SELECT COUNT(*) FROM Surveys"));
        assertEquals("2", scalar("SELECT COUNT(*) FROM FormsAssignments WHERE UserID = 2"));
        assertEquals("2", scalar("SELECT COUNT(*) FROM Locations"));
        assertEquals("16", scalar("SELECT COUNT(*) FROM MOB_SyncObjects"));
        assertEquals("1", scalar("SELECT Value FROM Settings WHERE SettingID = 'USERPERMISSIONS' AND UserID = 2"));
        assertEquals("Ana", scalar("SELECT FirstName FROM UsersList WHERE OwnerID = 2"));
        // Everything handed out was acknowledged: nothing is left for this device.
        assertEquals(0, ((JSONArray) new MobileSync().GetNewData(deviceID, user.UserID).Data).length());
    }

    @Test
    public void periodicSyncDownloadsNewRowsOnce() throws Exception {
        SyncAgent agent = signInAndFirstSync();
        Map<String, Object> location = new LinkedHashMap<>();
        location.put("GUID", "loc-depot");
        location.put("CompanyID", 1L);
        location.put("Name", "Depot");
        location.put("Latitude", 39.75);
        location.put("Longitude", -89.6);
        server.putRow("Locations", location);

        agent.SYNCSTATUS = beSyncInfo.enumSyncStatus.STARTED;
        assertEquals(beApiResponse.enumResponseCode.Ok, agent.SyncNow(false).Code);

        assertEquals("Depot", scalar("SELECT Name FROM Locations WHERE GUID = 'loc-depot'"));
        assertEquals(0, ((JSONArray) new MobileSync().GetNewData(deviceID, user.UserID).Data).length());
    }

    @Test
    public void uploadSendsPendingRowsAndMarksThemUploaded() throws Exception {
        signInAndFirstSync();
        // Scheduled holds a millisecond time, past the 32-bit range.
        exec("INSERT INTO SurveysAnswers (GUID, CompanyID, SurveyGUID, LocationGUID, JSONAnswers, CreatedBy, IsDraft, Uploaded, UpdatedOn, Scheduled)"
                + " VALUES (?, 1, 'sv-inspection', 'loc-main', '[]', 2, 0, 0, '2026-01-01T00:00:00', 1767225600000)", "sa-local");
        beSyncObject answers = new brSync().GetSyncObjects("SurveysAnswers").get(0);

        assertEquals(beApiResponse.enumResponseCode.Ok, new brSync().SendNewDataToServer(deviceID, user.UserID, answers).Code);

        assertEquals("1", scalar("SELECT Uploaded FROM SurveysAnswers WHERE GUID = 'sa-local'"));
        boolean stored = false;
        for (Map<String, Object> row : server.rows("SurveysAnswers"))
            stored |= "sa-local".equals(row.get("GUID")) && "loc-main".equals(row.get("LocationGUID"))
                    && "1767225600000".equals(String.valueOf(row.get("Scheduled")));
        assertTrue(stored);

        // Offline, the row stays pending for the next run.
        server.stop();
        exec("UPDATE SurveysAnswers SET Uploaded = 0 WHERE GUID = 'sa-local'");
        assertEquals(beApiResponse.enumResponseCode.ConnectionError, new brSync().SendNewDataToServer(deviceID, user.UserID, answers).Code);
        assertEquals("0", scalar("SELECT Uploaded FROM SurveysAnswers WHERE GUID = 'sa-local'"));
    }

    @Test
    public void trackerRowsGoByUdpToTheListenerTheServerNamed() throws Exception {
        signInAndFirstSync();
        // The first download carried the SERVER_IP/SERVER_PORT commands.
        assertEquals(server.udpPort(), GpsAgent.Settings.ServerPort);
        exec("INSERT INTO Tracker (EventID, Latitude, Longitude, Provider, Message, Uploaded, CreatedOn)"
                + " VALUES (1, 39.78, -89.65, 1, ?, 0, '2026-01-01T00:00:00')", "1,fix");

        new brSync().SendTrackingByUDP(deviceID, user.UserID, null);

        assertEquals("1", scalar("SELECT Uploaded FROM Tracker"));
        assertEquals("1,fix", ((Map<?, ?>) server.received("udp").get(0)).get("message"));
    }

    @Test
    public void queuedQueryCommandMailsItsRowsBack() throws Exception {
        SyncAgent agent = signInAndFirstSync();
        server.queueCommand(deviceID, 15, "{\"Query\":\"SELECT Name FROM Locations\",\"Email\":\"ops@example.com\"}");

        agent.SYNCSTATUS = beSyncInfo.enumSyncStatus.STARTED;
        assertEquals(beApiResponse.enumResponseCode.Ok, agent.SyncNow(false).Code);

        Map<?, ?> mail = (Map<?, ?>) server.received("emails").get(0);
        assertEquals("ops@example.com", mail.get("to"));
        assertTrue(mail.get("body").toString().contains("North Mall Store"));
    }

    @Test
    public void binariesGoToTheAppServerWhenTheRepositorySettingSaysSo() throws Exception {
        signInAndFirstSync();
        Registry.GetInstance().EvaluateRepository();
        assertEquals(enumAWSRepositories.ANDAPI, Registry.AWSRepository);

        File photo = new File(Files.createTempDirectory("binaries").toFile(), "br-1.png");
        byte[] content = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        Files.write(photo.toPath(), content);
        exec("INSERT INTO BinaryResources (GUID, CompanyID, LocalPath, TypeID, Entity, RefID1, FileName, Extension, CreatedOn, CreatedBy, UpdatedOn)"
                + " VALUES ('br-1', 1, ?, 1, 'SurveysAnswers', 'sa-1', 'br-1.png', 'png', 0, 2, '2026-01-01T00:00:00')", photo.getAbsolutePath());

        new brSync().UploadBinaries(deviceID, user.UserID);

        assertArrayEquals(content, server.file("br-1.png"));
        assertEquals("1", scalar("SELECT Exported FROM BinaryResources WHERE GUID = 'br-1'"));
    }

    @Test
    public void onlineLookupsAnswerFromTheServerData() throws Exception {
        signInAndFirstSync();
        brSurveys surveys = new brSurveys();

        JSONArray history = surveys.GetLocationHistory("loc-main", "en", "");
        assertEquals(2, history.length());
        assertEquals("Site inspection", history.getJSONObject(0).getString("Title"));

        // Forwarding an answer to oneself brings it down with the next download.
        assertNull(scalar("SELECT GUID FROM SurveysAnswers WHERE GUID = 'sa-2'"));
        assertNotNull(surveys.ForwardToOnline("sa-2", user.UserID, "en"));
        SyncAgent.GetInstance().SYNCSTATUS = beSyncInfo.enumSyncStatus.STARTED;
        SyncAgent.GetInstance().SyncNow(false);
        assertEquals("sa-2", scalar("SELECT GUID FROM SurveysAnswers WHERE GUID = 'sa-2'"));

        // A wrong token gets no rows.
        Registry.GetInstance().SetAttribute("Token", "not-a-token");
        assertNull(surveys.GetLocationHistory("loc-main", "en", ""));
    }
}
