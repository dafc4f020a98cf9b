package com.fr.dav;

/**
 * The remote users connected to an env (designers working on the server); LocalEnv's timer asks it
 * every two minutes to drop the users that timed out.
 */
public interface UserBaseEnv {

    void checkUserConnectedTimeOut();
}
