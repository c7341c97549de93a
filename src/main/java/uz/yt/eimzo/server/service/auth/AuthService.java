/*
 * Contract for authenticating a caller from signed challenge bytes, yielding an AuthResult.
 */
package uz.yt.eimzo.server.service.auth;

public interface AuthService {

    AuthResult auth(byte[] signedChallenge) throws Exception;
}
