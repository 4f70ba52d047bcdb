/*
 * Converts a Spring Security authentication into a CoreUser and writes a CoreUser back into an
 * OAuth2 principal. getCoreUser picks a path by runtime type: for an OAuth2 token, the user
 * details are walked through the nested maps userAuthentication, principal and coreUserInfo, and
 * the result is converted by Jackson. For a username/password token, a synthetic user is built,
 * but only for an authenticated superuser. Every other case yields null. updateCoreUserInfo
 * changes the principal in place and returns the same object.
 */
package com.renririx.core.authorization.utility;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.renririx.core.authorization.datamodel.user.AuthorizedUser;
import com.renririx.core.authorization.datamodel.user.CoreUser;

import java.security.Principal;
import java.util.LinkedHashMap;

import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.oauth2.provider.OAuth2Authentication;

public class OAuth2Utility {

    public static CoreUser getCoreUserFromOAuth2(OAuth2Authentication auth)
    {
        try {
            // Each level must be a LinkedHashMap. A missing key makes the next get throw
            // NullPointerException, which the catch below turns into null, while a value of
            // another type throws ClassCastException, which is not caught.
            LinkedHashMap<String, Object> details = (LinkedHashMap<String, Object>) auth.getUserAuthentication().getDetails();
            LinkedHashMap<String, Object> userAuthentication = (LinkedHashMap<String, Object>) details.get("userAuthentication");
            LinkedHashMap<String, Object> principal = (LinkedHashMap<String, Object>) userAuthentication.get("principal");
            LinkedHashMap<String, Object> coreUserInfo = (LinkedHashMap<String, Object>) principal.get("coreUserInfo");

            ObjectMapper objectMapper = new ObjectMapper();
            // Jackson copies the map's entries onto CoreUser properties by name, so only the keys
            // stored under coreUserInfo shape the result.
            return objectMapper.convertValue(coreUserInfo, CoreUser.class);
        }
        // When authentication do not have UserAuthentication object
        catch (NullPointerException ex) {
            // Callers must handle null, which here means the nested user information could not be
            // reached.
            return null;
        }
    }

    public static CoreUser getCoreUserFromUserPass(UsernamePasswordAuthenticationToken auth)
    {
        // Both conditions are required, and the authority must equal "ROLE_SUPERUSER" exactly,
        // since SimpleGrantedAuthority equality compares the role string.
        if(auth.isAuthenticated() &&
                auth.getAuthorities().contains(new SimpleGrantedAuthority("ROLE_SUPERUSER")))
        {
            // Only username and role are filled in. The role is the fixed value "SYSTEM" rather
            // than anything taken from the token.
            CoreUser coreUser = new CoreUser();
            coreUser.setUsername(auth.getName());
            coreUser.setRole("SYSTEM");
            return coreUser;
        }
        else
            return null;
    }

    public static CoreUser getCoreUser(Authentication authentication)
    {
        if(authentication instanceof OAuth2Authentication)
        {
            return getCoreUserFromOAuth2((OAuth2Authentication) authentication);
        }
        else if (authentication instanceof UsernamePasswordAuthenticationToken)
        {
            return getCoreUserFromUserPass((UsernamePasswordAuthenticationToken) authentication);
        }
        else
            return null;
    }

    public static Principal updateCoreUserInfo(Principal principal, CoreUser coreUser)
    {
        if(principal instanceof OAuth2Authentication)
        {
            OAuth2Authentication oAuth2Authentication = (OAuth2Authentication) principal;
            Object innerPrincipal = oAuth2Authentication.getUserAuthentication().getPrincipal();
            if (innerPrincipal instanceof AuthorizedUser)
            {
                AuthorizedUser authorizedUser = (AuthorizedUser)innerPrincipal;
                // The caller's CoreUser object itself loses its password before being attached, so
                // the change is visible to the caller too.
                coreUser.setPassword(null);
                authorizedUser.setCoreUserInfo(coreUser);
            }
        }
        // The same instance is always returned. Non-OAuth2 principals, and inner principals that
        // are not AuthorizedUser, pass through untouched.
        return principal;
    }
}
