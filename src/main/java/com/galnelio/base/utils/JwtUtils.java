/*
 * Issues and checks HMAC256-signed JWTs under the single SECRET constant. The getJwtMapToken pair
 * puts string map entries into the token as claims, and the getJwtToken pair puts one string in as
 * the subject. Each sets an expiry a given number of seconds ahead plus an issued-at time.
 * verifyMap and verify build their verifier from the same secret, so they accept tokens made here
 * and return the claims or the subject.
 */
package com.galnelio.base.utils;

import com.auth0.jwt.JWT;
import com.auth0.jwt.JWTCreator;
import com.auth0.jwt.JWTVerifier;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.interfaces.Claim;
import com.auth0.jwt.interfaces.DecodedJWT;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

/**
 * jwt工具类
 *
 */
public class JwtUtils {
    /**
     * 签名秘钥
     */
    public static final String SECRET = "YOUR_JWT_SECRET";

    /**
     * 默认过期时间为 5分钟
     */
    private static int EXPIRATION = 60*5;

    /**
     * 获取jwt token
     *
     * @param map 将多个信息存在map
     *
     */
    public static String getJwtMapToken(Map<String,String> map) {
        return getJwtMapToken(map, EXPIRATION);
    }

    /**
     * 获取jwt token
     *
     * @param map 传入的内容
     * @param expirationTime token过期时间, 单位秒
     *
     */
    public static String getJwtMapToken(Map<String,String> map,int expirationTime) {
        // 设置过期时间
        Calendar calendar = Calendar.getInstance();
        // Expiry is now plus expirationTime seconds; zero or a negative value yields a token that
        // is already expired when verified.
        calendar.add(Calendar.SECOND, expirationTime);
        // 创建token, 指定了head部分
        JWTCreator.Builder builder = JWT.create();
        // 设置payload部分
        map.forEach((k,v)->{
            builder.withClaim(k, v);
        });
        // 设置过期时间，签发时间，签名SECRET
        return builder.withExpiresAt(calendar.getTime())
                .withIssuedAt(new Date(System.currentTimeMillis()))
                .sign(Algorithm.HMAC256(SECRET));
    }

    /**
     * 获取jwt token
     *
     * @param body 将信息存body中
     *
     */
    public static String getJwtToken(String body) {
        return getJwtToken(body, EXPIRATION);
    }

    /**
     * 获取jwt token
     *
     * @param body 传入的内容
     * @param expirationTime token过期时间, 单位秒
     *
     */
    public static String getJwtToken(String body,int expirationTime) {
        // 设置过期时间
        Calendar calendar = Calendar.getInstance();
        // Same expiry calculation as the map variant; the body is stored only as the standard sub
        // claim.
        calendar.add(Calendar.SECOND, expirationTime);
        // 创建token, 指定了head部分
        JWTCreator.Builder builder = JWT.create();
        // 设置payload部分
        builder.withSubject(body);
        // 设置过期时间，签发时间，签名SECRET
        return builder.withExpiresAt(calendar.getTime())
                .withIssuedAt(new Date(System.currentTimeMillis()))
                .sign(Algorithm.HMAC256(SECRET));
    }

    /**
     * 校验token并解析token，返回PayLoad中的详细信息，以map形式返回，校验失败时抛出 JWTVerificationException
     *
     * @param token token
     *
     */
    public static Map<String, Claim> verifyMap(String token) {
        // The verifier checks the signature and compares the exp time against the current clock.
        JWTVerifier verifier = JWT.require(Algorithm.HMAC256(SECRET)).build();
        DecodedJWT jwt = verifier.verify(token);
        // Returns every claim, including exp and iat, not only the entries passed to
        // getJwtMapToken.
        return jwt.getClaims();
    }

    /**
     * 校验token并解析token,返回PayLoad中的subject(主题)信息，校验失败时抛出 JWTVerificationException
     *
     * @param token token
     *
     */
    public static String verify(String token) {
        JWTVerifier verifier = JWT.require(Algorithm.HMAC256(SECRET)).build();
        DecodedJWT jwt = verifier.verify(token);
        // Tokens from getJwtMapToken carry no subject, so this returns null for them.
        return jwt.getSubject();
    }
}
