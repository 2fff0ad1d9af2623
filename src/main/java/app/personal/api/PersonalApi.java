package app.personal.api;

import io.reactivex.Observable;

import java.util.List;

import mo.gov.iam.personal.domain.Personal;

import w.x.f;

public interface PersonalApi {

    @f("public/api/v1/personal")
    Observable<List<Personal>> listPersonal();
}
