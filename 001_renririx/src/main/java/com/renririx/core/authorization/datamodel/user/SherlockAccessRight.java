/*
 * Holds one user's access settings for an account: the role, the ids of editable bots, and flags
 * for editing cases and topics, having multiple bots, and seeing intention bases and exceptions.
 * Every flag starts false, and the no-arg constructor leaves them so. The other constructors
 * chain, each building on the previous. The three-argument form enables case and topic editing for
 * an admin role. The four-argument form appends bots. The five-argument form sets both visibility
 * flags to the opposite of hasMultipleBot.
 */
package com.renririx.core.authorization.datamodel.user;

import java.util.ArrayList;
import java.util.List;

public class SherlockAccessRight
{
    private String accountId;
    private String userId;
    private String role;
    /**
     * Starts as an empty list so the four-argument constructor can addAll into it. setEditableBot
     * replaces the list reference instead of copying into it.
     */
    private List<String> editableBot = new ArrayList<>();
    private Boolean isCaseEditable = false;
    private Boolean isTopicEditable = false;
    private Boolean hasMultipleBot = false;
    private Boolean isIntentionBaseVisible = false;
    private Boolean isExceptionVisible = false;
    
    public SherlockAccessRight()
    {
    
    }
    
    /**
     * The role is compared ignoring case, so "Admin" turns on both case and topic editing. A null
     * role throws NullPointerException here.
     */
    public SherlockAccessRight(String accountId, String userId, String role)
    {
        this();
        this.accountId = accountId;
        this.userId = userId;
        this.role = role;
        if(role.equalsIgnoreCase("admin"))
        {
            isCaseEditable = true;
            isTopicEditable = true;
        }
    }
    
    public SherlockAccessRight(String accountId, String userId, String role, List<String> editableBot)
    {
        this(accountId, userId, role);
        // Copies the elements into this object's own list. A null editableBot argument throws
        // NullPointerException.
        this.editableBot.addAll(editableBot);
    }
    
    public SherlockAccessRight(String accountId, String userId, String role, List<String> editableBot, Boolean hasMultipleBot)
    {
        this(accountId, userId, role, editableBot);
        this.hasMultipleBot = hasMultipleBot;
        // hasMultipleBot is unboxed here, so null throws NullPointerException. For example, true
        // leaves intention-base and exception visibility false, and false makes both true.
        if(hasMultipleBot)
        {
            isIntentionBaseVisible = false;
            isExceptionVisible = false;
        }
        else
        {
            isIntentionBaseVisible = true;
            isExceptionVisible = true;
        }
    }
    
    public String getAccountId()
    {
        return accountId;
    }
    
    public void setAccountId(String accountId)
    {
        this.accountId = accountId;
    }
    
    public String getUserId()
    {
        return userId;
    }
    
    public void setUserId(String userId)
    {
        this.userId = userId;
    }
    
    public String getRole()
    {
        return role;
    }
    
    public void setRole(String role)
    {
        this.role = role;
    }
    
    public List<String> getEditableBot()
    {
        return editableBot;
    }
    
    public void setEditableBot(List<String> editableBot)
    {
        this.editableBot = editableBot;
    }
    
    public Boolean getCaseEditable()
    {
        return isCaseEditable;
    }
    
    public void setCaseEditable(Boolean caseEditable)
    {
        isCaseEditable = caseEditable;
    }
    
    public Boolean getTopicEditable()
    {
        return isTopicEditable;
    }
    
    public void setTopicEditable(Boolean topicEditable)
    {
        isTopicEditable = topicEditable;
    }
    
    public Boolean getHasMultipleBot()
    {
        return hasMultipleBot;
    }
    
    public void setHasMultipleBot(Boolean hasMultipleBot)
    {
        this.hasMultipleBot = hasMultipleBot;
    }
    
    public Boolean getIntentionBaseVisible()
    {
        return isIntentionBaseVisible;
    }
    
    public void setIntentionBaseVisible(Boolean intentionBaseVisible)
    {
        isIntentionBaseVisible = intentionBaseVisible;
    }
    
    public Boolean getExceptionVisible()
    {
        return isExceptionVisible;
    }
    
    public void setExceptionVisible(Boolean exceptionVisible)
    {
        isExceptionVisible = exceptionVisible;
    }
}
