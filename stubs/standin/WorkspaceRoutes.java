// Part of the services stand-in (see StandInService): businesses and their workspaces. A business
// admin (not the program: a test's own call, POST /business/members with the business's name and
// a member's e-mail) adds members; a member's user carries its business, signs in to it
// (authenticateToBusiness, in SignInRoutes) and creates and updates workspaces through the
// utility service (/shard/s1/utility), which keeps them per account.
package standin;

import errors.ErrorCode;
import errors.ServiceException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import space.Workspace;
import standin.StandInService.Account;
import types.BusinessUserInfo;

final class WorkspaceRoutes {

    static final String UTILITY = "/shard/s1/utility";

    /** The business of each member's e-mail (lower case). */
    private static final Map<String, BusinessUserInfo> MEMBERS = new HashMap<>();
    /** Business ids by name. */
    private static final Map<String, Integer> BUSINESSES = new HashMap<>();

    /** One account's workspaces by guid, and the last update sequence number given. */
    private static final class Store {
        final Map<String, Workspace> workspaces = new LinkedHashMap<>();
        int usn;
    }

    private WorkspaceRoutes() {}

    static void register(StandInService s) {
        s.route("/business/members", ex -> {
            Map<String, String> f = StandInService.form(ex);
            String name = f.get("name");
            String email = f.get("email");
            if (name == null || email == null) {
                StandInService.json(ex, 400, "{\"success\":false}");
                return;
            }
            synchronized (MEMBERS) {
                BusinessUserInfo info = new BusinessUserInfo();
                info.setBusinessId(BUSINESSES.computeIfAbsent(name, n -> BUSINESSES.size() + 1));
                info.setBusinessName(name);
                MEMBERS.put(email.toLowerCase(), info);
            }
            StandInService.json(ex, 200, "{\"success\":true}");
        });
        s.thrift(UTILITY, "createWorkspace", call -> create(s.account(call.string(1)), call.struct(2, new Workspace())));
        s.thrift(UTILITY, "updateWorkspace", call -> update(s.account(call.string(1)), call.struct(2, new Workspace())));
    }

    /** The business the account is a member of, or null. */
    static BusinessUserInfo business(Account account) {
        synchronized (MEMBERS) {
            return account.email == null ? null : MEMBERS.get(account.email.toLowerCase());
        }
    }

    /** The account, when it is a member of a business; else permission denied. */
    static Account member(Account account) throws ServiceException {
        if (business(account) == null) {
            throw new ServiceException(ErrorCode.PERMISSION_DENIED);
        }
        return account;
    }

    /** A new workspace of the account: the service gives its guid (and a backing notebook guid when none was sent). */
    private static Workspace create(Account account, Workspace workspace) throws ServiceException {
        Store store = member(account).data("workspaces", Store::new);
        synchronized (store) {
            long now = System.currentTimeMillis();
            workspace.setGuid(UUID.randomUUID().toString());
            if (workspace.getBackingNotebookGuid() == null) {
                workspace.setBackingNotebookGuid(UUID.randomUUID().toString());
            }
            workspace.setContactId(account.id);
            workspace.setUserId(account.id);
            workspace.setServiceCreated(now);
            workspace.setServiceUpdated(now);
            workspace.setUpdateSequenceNum(++store.usn);
            store.workspaces.put(workspace.getGuid(), workspace);
            return workspace;
        }
    }

    /** Changes the name, description and type that were sent; an unknown workspace is not found. */
    private static Workspace update(Account account, Workspace changed) throws Exception {
        Store store = member(account).data("workspaces", Store::new);
        synchronized (store) {
            Workspace stored = store.workspaces.get(changed.getGuid());
            if (stored == null) {
                throw NoteStoreRoutes.notFound("Workspace.guid", changed.getGuid());
            }
            if (changed.getName() != null) {
                stored.setName(changed.getName());
            }
            if (changed.getDescriptionText() != null) {
                stored.setDescriptionText(changed.getDescriptionText());
            }
            if (changed.getWorkspaceType() != null) {
                stored.setWorkspaceType(changed.getWorkspaceType());
            }
            stored.setServiceUpdated(System.currentTimeMillis());
            stored.setUpdateSequenceNum(++store.usn);
            return stored;
        }
    }
}
