/*
 * Exercises the authorization model and the OAuth2 helper through their public calls. Each test
 * builds CoreUser objects directly or from a CoreUserInsert, attaches product details, and asserts
 * the views derived from them: available products, DOM accounts, admin accounts and accessible
 * pages. Other tests cover duplicate-id conflicts, Java serialization of AuthorizedUser, partial
 * updates of a product detail, SherlockAccessRight flags, and how OAuth2Utility finds or replaces
 * the CoreUser held by an Authentication. The tests share no state, and the helper at the top is
 * their only common code.
 */
package com.renririx.core.authorization;

import com.renririx.core.authorization.datamodel.product.CategorizerDetail;
import com.renririx.core.authorization.datamodel.product.SentimentAnalyzerDetail;
import com.renririx.core.authorization.datamodel.product.SherlockDetail;
import com.renririx.core.authorization.datamodel.product.TokenizerDetail;
import com.renririx.core.authorization.datamodel.product.TokenizerUpdate;
import com.renririx.core.authorization.datamodel.user.AuthorizedUser;
import com.renririx.core.authorization.datamodel.user.CoreUser;
import com.renririx.core.authorization.datamodel.user.CoreUserInsert;
import com.renririx.core.authorization.datamodel.user.SherlockAccessRight;
import com.renririx.core.authorization.utility.OAuth2Utility;
import com.renririx.sherlock.datamodel.exception.ErrorCodeException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import org.junit.Test;
import org.springframework.http.HttpStatus;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.oauth2.provider.OAuth2Authentication;
import org.springframework.security.oauth2.provider.OAuth2Request;

import static org.junit.Assert.*;

/**
 * Users, their product details and access rights, and the OAuth2 helpers.
 */
public class AuthorizationTest {

    /**
     * Builds a TokenizerDetail with a chosen role and status, the two fields that the
     * admin-account and settings-page checks depend on.
     */
    private static TokenizerDetail tokenizer(String domId, String role, String status) {
        TokenizerDetail detail = new TokenizerDetail(domId);
        detail.setRole(role);
        detail.setStatus(status);
        return detail;
    }

    @Test
    public void coreUserFromInsertKeepsDetailsProductsAndPages() throws Exception {
        CoreUser user = new CoreUser(new CoreUserInsert("ann", "pw", "ann@example.com"));
        // The stored password is a BCrypt hash, not the plain text, so it is checked with matches;
        // two hashes of the same text differ because each gets a fresh salt.
        assertTrue(new BCryptPasswordEncoder().matches("pw", user.getPassword()));
        user.addSherlockDetail(new SherlockDetail("acc1"));
        user.addTokenizerDetail(tokenizer("dom1", "admin", "active"));
        user.addCategorizerDetail(new CategorizerDetail("dom2"));
        SentimentAnalyzerDetail inactive = new SentimentAnalyzerDetail("dom3");
        inactive.setStatus("inactive");
        user.addSentimentAnalyzerDetail(inactive);

        // The sentiment analyzer detail was marked inactive, so its product is absent while the
        // three active products are listed.
        assertEquals(Arrays.asList("SHERLOCK", "DOM_TOKENIZE", "DOM_CATEGORIZE"), user.getAvailableProduct());
        // dom3 is missing from the available DOM accounts because its detail is inactive.
        assertEquals(new HashSet<>(Arrays.asList("dom1", "dom2")), user.getAvailableDomAccount());
        // dom1 is the only detail with the admin role, so it alone counts as an admin account.
        assertEquals(Collections.singleton("dom1"), user.getAvailableDomAdminAccount());
        // Pages are keyed by DOM id and include inactive details: admin dom1 gets its tokenizer
        // page followed by setting, and inactive dom3 still lists its sentiment page.
        Map<String, LinkedHashSet<String>> pages = user.getDomAccountAccessiblePage();
        assertEquals(Arrays.asList("tokenizer", "setting"), Arrays.asList(pages.get("dom1").toArray()));
        assertEquals(Collections.singletonList("sentiment_analyzer"), Arrays.asList(pages.get("dom3").toArray()));
        // The Sherlock account lookup ignores case, so ACC1 finds the detail that was added as
        // acc1.
        assertEquals("acc1", user.getSherlockDetailFromId("ACC1").getAccountId());

        // Removal also matches ignoring case, as the later lookup with acc1 returning null shows.
        user.removeSherlockDetail("ACC1");
        user.removeTokenizerDetail("dom1");
        assertNull(user.getSherlockDetailFromId("acc1"));
        assertNull(user.getTokenizerDetailByDomID("dom1"));
        // A user that never had a tokenizer or categorizer detail is left as it is.
        CoreUser plain = new CoreUser();
        plain.removeTokenizerDetail("dom1");
        plain.removeCategorizerDetail("dom1");
        // The categorizer list stays null rather than becoming empty, so removing from a missing
        // list does not create it.
        assertNull(plain.getCategorizerDetails());
    }

    @Test
    public void duplicateDetailIdsConflictIgnoringCase() throws Exception {
        CoreUser user = new CoreUser();
        // The same id abc is accepted once in the Sherlock list and once in the tokenizer list, so
        // duplicates are checked per list.
        user.addSherlockDetail(new SherlockDetail("abc"));
        user.addTokenizerDetail(new TokenizerDetail("abc"));
        // A second id in the same list that differs only in case is rejected with a 409 conflict.
        assertEquals(HttpStatus.CONFLICT, assertThrows(ErrorCodeException.class, () -> user.addSherlockDetail(new SherlockDetail("ABC"))).getStatus());
        assertEquals(HttpStatus.CONFLICT, assertThrows(ErrorCodeException.class, () -> user.addTokenizerDetail(new TokenizerDetail("ABC"))).getStatus());
        // The rejected add leaves the Sherlock list at its single entry.
        assertEquals(1, user.getSherlockDetails().size());
    }

    @Test
    public void serializedAuthorizedUserKeepsItsCoreUser() throws Exception {
        CoreUser user = new CoreUser(new CoreUserInsert("ann", "pw", "ann@example.com"));
        // Writes the AuthorizedUser to bytes with Java serialization and reads it back, so the
        // wrapped CoreUser and its fields must survive the round trip.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(new AuthorizedUser("ann", "pw", Collections.emptyList(), user));
        }
        // The copy is a new object read from the bytes, so equal username, hash and email show the
        // fields were written, not shared.
        CoreUser copy = ((AuthorizedUser) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject()).getCoreUserInfo();
        assertEquals("ann", copy.getUsername());
        assertEquals(user.getPassword(), copy.getPassword());
        assertEquals("ann@example.com", copy.getEmail());
    }

    @Test
    public void systemUsersGetEveryProductAndOnlyAdminsGetSettings() {
        CoreUser system = new CoreUser();
        system.setRole("system");
        // A user whose role is system gets all four products without holding any detail; the role
        // is given in lowercase here.
        assertEquals(Arrays.asList("SHERLOCK", "DOM_SENTIMENT", "DOM_TOKENIZE", "DOM_CATEGORIZE"), system.getAvailableProduct());

        CoreUser user = new CoreUser();
        // d1 is active but only has the user role, and d2 is admin but inactive, so neither is an
        // admin account and d1's pages omit setting.
        user.setTokenizerDetails(Arrays.asList(tokenizer("d1", "user", "active"), tokenizer("d2", "admin", "inactive")));
        assertTrue(user.getAvailableDomAdminAccount().isEmpty());
        assertFalse(user.getDomAccountAccessiblePage().get("d1").contains("setting"));
    }

    @Test
    public void productDetailUpdateSkipsEmptyFields() {
        TokenizerDetail detail = new TokenizerDetail("d1");
        // The role is stored upper-cased, and the empty status is skipped, so the detail keeps
        // ACTIVE, the status a new detail starts with.
        detail.update(new TokenizerUpdate("admin", ""));
        assertEquals("ADMIN", detail.getRole());
        assertEquals("ACTIVE", detail.getStatus());
    }

    @Test
    public void sherlockAccessRightFollowsRoleAndBotCount() {
        // The role Admin is written in mixed case and comes with one bot; every edit and
        // visibility flag checked here is true for it.
        SherlockAccessRight admin = new SherlockAccessRight("acc1", "u1", "Admin", Collections.singletonList("bot1"), false);
        assertTrue(admin.getCaseEditable() && admin.getTopicEditable());
        assertTrue(admin.getIntentionBaseVisible() && admin.getExceptionVisible());
        // A user role with no bots gets neither case editing nor intention-base visibility.
        SherlockAccessRight user = new SherlockAccessRight("acc1", "u2", "user", Collections.emptyList(), true);
        assertFalse(user.getCaseEditable() || user.getIntentionBaseVisible());
    }

    @Test
    public void oauth2UtilityReadsAndUpdatesTheCoreUser() {
        // Builds the nested details map the helper reads, going from userAuthentication to
        // principal to coreUserInfo, with the user's fields as plain map entries.
        Map<String, Object> coreUserInfo = new LinkedHashMap<>();
        coreUserInfo.put("username", "ann");
        coreUserInfo.put("role", "ADMIN");
        Map<String, Object> principal = new LinkedHashMap<>();
        principal.put("coreUserInfo", coreUserInfo);
        Map<String, Object> userAuthentication = new LinkedHashMap<>();
        userAuthentication.put("principal", principal);
        LinkedHashMap<String, Object> details = new LinkedHashMap<>();
        details.put("userAuthentication", userAuthentication);

        // The principal is an AuthorizedUser with no CoreUser yet; updateCoreUserInfo fills that
        // in later.
        AuthorizedUser authorizedUser = new AuthorizedUser("ann", "pw", Collections.emptyList());
        UsernamePasswordAuthenticationToken token = new UsernamePasswordAuthenticationToken(authorizedUser, "pw", Collections.emptyList());
        token.setDetails(details);
        OAuth2Request request = new OAuth2Request(Collections.emptyMap(), "client", Collections.emptyList(), true,
                Collections.emptySet(), Collections.emptySet(), null, Collections.emptySet(), Collections.emptyMap());
        // The role ADMIN appears only in the details map, so getCoreUser must build its result
        // from that map, not from the principal.
        OAuth2Authentication oauth = new OAuth2Authentication(request, token);
        CoreUser fromOAuth = OAuth2Utility.getCoreUser(oauth);
        assertEquals("ann", fromOAuth.getUsername());
        assertEquals("ADMIN", fromOAuth.getRole());
        // With no user authentication the helper returns null rather than throwing.
        assertNull(OAuth2Utility.getCoreUser(new OAuth2Authentication(request, null)));

        CoreUser updated = new CoreUser(new CoreUserInsert("ann", "secret", null));
        // The update stores the given object itself in the principal and clears its password, as
        // the sameness and null checks show.
        OAuth2Utility.updateCoreUserInfo(oauth, updated);
        assertSame(updated, authorizedUser.getCoreUserInfo());
        assertNull(updated.getPassword());

        // A token carrying ROLE_SUPERUSER and no details still yields a CoreUser with role SYSTEM;
        // a token with neither yields null.
        UsernamePasswordAuthenticationToken superuser = new UsernamePasswordAuthenticationToken("root", "pw",
                Collections.singletonList(new SimpleGrantedAuthority("ROLE_SUPERUSER")));
        assertEquals("SYSTEM", OAuth2Utility.getCoreUser(superuser).getRole());
        assertNull(OAuth2Utility.getCoreUser(new UsernamePasswordAuthenticationToken("u", "pw", Collections.emptyList())));
    }
}
