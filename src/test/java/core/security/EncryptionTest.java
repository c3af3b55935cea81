package core.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.elledor.app.Users.brUsers;

import core.dataaccess.Connection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EncryptionTest {

    @Test
    public void passwordFormIsStableAndDistinct() {
        String form = new Encryption().Encrypt("demo123");
        // The form the backend stand-in's seed (stubs/server/seed.json) stores for ana/demo123.
        assertEquals("4e2d11b24900deb290e3243e66963a35", form);
        assertEquals(form, new Encryption().Encrypt("demo123"));
        assertNotEquals(form, new Encryption().Encrypt("demo124"));
    }

    @Test
    public void localLoginMatchesUserStoredWithThatForm() throws Exception {
        SQLiteDatabase db = new Connection().GetConnection();
        ContentValues user = new ContentValues();
        user.put("ID", 7);
        user.put("CompanyID", 5);
        user.put("FirstName", "Jane");
        user.put("Login", "jane");
        user.put("Password", new Encryption().Encrypt("secret"));
        user.put("UserType", 1);
        user.put("UTCCode", "UTC");
        user.put("DefaultLanguage", "en");
        user.put("UpdatedOn", "2026-01-01 00:00:00");
        db.insertOrThrow("Users", null, user);

        brUsers users = new brUsers();
        assertNotNull(users.Authenticate_Locally("jane", new Encryption().Encrypt("secret")));
        assertNull(users.Authenticate_Locally("jane", new Encryption().Encrypt("Secret")));
    }
}
