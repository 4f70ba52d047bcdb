/*
 * Extends the Spring Security User with an optional CoreUser. Callers can therefore reach the
 * application's own user data beside the username, password and authorities.
 */
package com.renririx.core.authorization.datamodel.user;

import java.util.Collection;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.User;

public class AuthorizedUser extends User {

    /**
     * This field stays null when either constructor without a CoreUser is used, until
     * setCoreUserInfo is called.
     */
    private CoreUser coreUserInfo;

    public AuthorizedUser(String username, String password, Collection <? extends GrantedAuthority> authorities, CoreUser coreUser){
        super(username, password, authorities);
        this.coreUserInfo = coreUser;
    }

    public AuthorizedUser(String username, String password, Collection <? extends GrantedAuthority> authorities){
        super(username, password, authorities);
    }

    /**
     * This constructor passes the four account flags straight to User, which leaves the CoreUser
     * unset.
     */
    public AuthorizedUser(String username, String password, boolean enabled, boolean accountNonExpired, boolean credentialsNonExpired, boolean accountNonLocked, Collection <? extends GrantedAuthority> authorities){
        super(username, password, enabled, accountNonExpired, credentialsNonExpired, accountNonLocked, authorities);
    }

    public CoreUser getCoreUserInfo(){
        return coreUserInfo;
    }

    public void setCoreUserInfo(CoreUser coreUserInfo) {
        this.coreUserInfo = coreUserInfo;
    }
}
