/*
 * Checks the order in which a DOM account is validated, and the dictionary keyword model. The
 * account is completed one field at a time, and each validation call returns the first problem
 * still present. The keyword test follows values from a stored row into the business model and
 * then through its setters, which normalize and clamp.
 */
package com.renririx.dom;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.renririx.dom.datamodel.corpus.account.Account;
import com.renririx.dom.datamodel.corpus.account.Map;
import com.renririx.dom.datamodel.corpus.category.DictionaryBusiness;
import com.renririx.dom.datamodel.corpus.category.DictionaryBusinessInDB;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * DOM account validation, access tokens and category keywords.
 */
public class DomAccountTest {

    @Test
    public void accountValidationReportsTheFirstMissingPart() {
        Account account = new Account();
        // An empty account fails on its id before anything else is checked.
        assertEquals(Account.AccountStatus.MISSING_ID, account.validateAccount());
        // A rejected account still serializes, with no color.
        assertFalse(new ObjectMapper().valueToTree(account).hasNonNull("color"));
        account.setId("dom1");
        assertEquals(Account.AccountStatus.MISSING_MAP, account.validateAccount());
        // A map whose second value is 200.0 still reports MISSING_MAP, while 100.5 passes, so the
        // map's values are range-checked and not just tested for presence.
        account.setMap(new Map(13.7, 200.0, 10));
        assertEquals(Account.AccountStatus.MISSING_MAP, account.validateAccount());
        account.setMap(new Map(13.7, 100.5, 10));
        assertEquals(Account.AccountStatus.MISSING_BUSINESS, account.validateAccount());
        account.setBusiness("Retail");
        account.setStatus("Paused");
        assertEquals(Account.AccountStatus.INVALID_STATUS, account.validateAccount());
        // The reason phrase is looked up from the status value alone, with no account needed.
        assertEquals("Invalid status, it must be either \"active\" or \"inactive\"", Account.getReasonPhrase(account.validateAccount()));
        // Active is capitalized here, yet the account is accepted, so the status check ignores
        // case.
        account.setStatus("Active");
        assertTrue(account.isPassRequired());
        // The generated token has the lowercase, hyphenated UUID text form.
        assertTrue(Account.generateAccessToken().matches("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}"));
    }

    @Test
    public void dictionaryBusinessClampsAndValidates() {
        DictionaryBusinessInDB stored = new DictionaryBusinessInDB();
        stored.setId(new DictionaryBusinessInDB.DictionaryBusinessId("retail", "mac", "apple", 1));
        stored.setValue(0.5);
        // Building from the stored row copies the id, category and level out of its composite key.
        DictionaryBusiness keyword = new DictionaryBusiness(stored);
        assertEquals("mac", keyword.getId());
        assertEquals("apple", keyword.getCategory());
        assertEquals(Integer.valueOf(1), keyword.getLevel());
        // A value above the range is clamped, so 7.2 becomes 5.0.
        keyword.setValue(7.2);
        assertEquals(5.0, keyword.getValue(), 0);
        // Ids are stored in lowercase, so Hello becomes hello.
        keyword.setId("Hello");
        assertEquals("hello", keyword.getId());
        // An empty category counts as missing, the same as an absent one.
        keyword.setCategory("");
        assertEquals(DictionaryBusiness.DictionaryBusinessStatus.MISSING_CATEGORY, keyword.validateDictionaryBusiness());
        assertEquals("Category keyword's category is missing", keyword.getReasonPhrase());
    }
}
