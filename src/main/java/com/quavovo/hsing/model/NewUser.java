/*
 * Reads login flags from a JSON response. The string is parsed with Gson into a BaseResponse
 * wrapping a NewUser, the board list is scanned for the entry whose id is "1002", and that entry's
 * newuser or firstlogin flag is returned. Both static methods repeat the same parse and lookup and
 * differ only in which flag they return.
 */
package com.quavovo.hsing.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class NewUser {
    private List<Board> board;

    public List<Board> getBoard() {
        return board;
    }

    public void setBoard(List<Board> board) {
        this.board = board;
    }

    /**
     * Returns false when the response, its data or the board list is null, or when no board has id
     * "1002". Only the first matching board counts. Malformed JSON makes Gson throw
     * JsonSyntaxException, which is not caught here, so callers see the exception.
     */
    public static Boolean isNewUser(String result){
        Gson gson = new Gson();
        BaseResponse<NewUser> newUserObjBaseResponse = gson.fromJson(result,new TypeToken<BaseResponse<NewUser>>(){}.getType());
        if(newUserObjBaseResponse != null){
            NewUser newUserObj = newUserObjBaseResponse.getResponse_data();
            if(newUserObj != null && newUserObj.getBoard() != null){
                List<Board> board =  newUserObj.getBoard();
                for (Board b:board){
                    // The id is compared as text, so the constant is written as a string literal.
                    if("1002".equals(b.getId())){
                        return b.isNewuser();
                    }
                }
            }
        }
        return false;
    }

    /**
     * Same parse, lookup and false fallbacks as isNewUser, but returns the board's firstlogin
     * flag.
     */
    public static Boolean isFirstLogin(String result){
        Gson gson = new Gson();
        BaseResponse<NewUser> newUserObjBaseResponse = gson.fromJson(result,new TypeToken<BaseResponse<NewUser>>(){}.getType());
        if(newUserObjBaseResponse != null){
            NewUser newUserObj = newUserObjBaseResponse.getResponse_data();
            if(newUserObj != null && newUserObj.getBoard() != null){
                List<Board> board =  newUserObj.getBoard();
                for (Board b:board){
                    if("1002".equals(b.getId())){
                        return b.isFirstlogin();
                    }
                }
            }
        }
        return false;
    }


    /**
     * Gson fills these private fields from JSON keys with the same names: id, name, perline,
     * firstlogin and newuser. A missing boolean key stays false.
     */
    public class Board{
        private String id;
        private String name;
        private int perline;
        private boolean firstlogin;
        private boolean newuser;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getPerline() {
            return perline;
        }

        public void setPerline(int perline) {
            this.perline = perline;
        }

        public boolean isFirstlogin() {
            return firstlogin;
        }

        public void setFirstlogin(boolean firstlogin) {
            this.firstlogin = firstlogin;
        }

        public boolean isNewuser() {
            return newuser;
        }

        public void setNewuser(boolean newuser) {
            this.newuser = newuser;
        }
    }
}
