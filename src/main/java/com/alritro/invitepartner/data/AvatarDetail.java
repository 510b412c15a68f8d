/*
 * Plain holder for three avatar sizes and a sex value.
 */
package com.alritro.invitepartner.data;

public class AvatarDetail {
    public String avatar_big;
    public String avatar_mid;
    public String avatar_mini;
    public String sex;
}
